/*
 * Wraps an OkHttp response body and keeps its type and length. source() hands out one buffered
 * wrapper that counts bytes as the caller reads and reports each read to the listener.
 */
package cn.sy233;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that tells the listener how much of it has been read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    /**
     * Created once and reused, so all reads share one counter. A second wrapper over body.source()
     * would start counting from zero.
     */
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // The -1 returned at end of stream is not added, so read stays equal to the
                    // bytes actually delivered.
                    read += n == -1 ? 0 : n;
                    // done is true only on the end-of-stream read. Example: for 1000 bytes read in
                    // two reads of 500, calls are (500, false), (1000, false), then (1000, true).
                    // contentLength may be -1 when the length is unknown.
                    listener.onProgress(read, contentLength(), n == -1);
                    return n;
                }
            });
        }
        return source;
    }
}
