/*
 * Bridges OkHttp's Callback to RequestCallback through HttpManager. Status 200 delivers the body
 * as an ApiResponse; any other status delivers the body text as the failure message with that
 * status code.
 */
package cn.sy233;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ResponseCallback implements Callback {
    final HttpManager httpManager;
    final RequestCallback callback;

    ResponseCallback(HttpManager httpManager, RequestCallback callback) {
        this.httpManager = httpManager;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Any network failure is reported as code 404 with an empty message, and the IOException
        // itself is not passed on.
        httpManager.notifyFailure(404, ApiResponse.EMPTY, this.callback);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if(response.code() == 200){
                ApiResponse apiResponse = new ApiResponse();
                // Only rawData is filled; parse is not called here, so code, message and data keep
                // their defaults.
                apiResponse.rawData = response.body().string();
                httpManager.notifySuccess(response.code(), apiResponse, this.callback);
            }else {
                httpManager.notifyFailure(response.code(), response.body().string(), this.callback);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body read error is routed to onFailure, so it also surfaces as 404.
            onFailure(call, e);
        }
    }
}
