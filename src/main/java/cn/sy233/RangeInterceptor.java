/*
 * Used by downloads, it asks the server for the bytes from a start offset to the end and wraps the
 * reply body in ProgressResponseBody so the listener can follow the transfer.
 */
package cn.sy233;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RangeInterceptor implements Interceptor {
    final HttpManager httpManager;
    final ProgressListener listener;
    final long rangeStart;

    RangeInterceptor(HttpManager httpManager, ProgressListener listener, long rangeStart) {
        this.httpManager = httpManager;
        this.listener = listener;
        this.rangeStart = rangeStart;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest.newBuilder()
                .addHeader("RANGE", "bytes=" + rangeStart + "-").build());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}
