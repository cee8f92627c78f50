/*
 * Wraps a shared OkHttp client to send multipart uploads and ranged downloads asynchronously and
 * to deliver results through a Handler. OkHttp runs each call on its own threads, and
 * ResponseCallback then calls notifySuccess or notifyFailure. These post the RequestCallback
 * invocation to the handler, which is the main looper unless setHandler replaced it. Downloads
 * carry a tag so cancelByTag can find them in the dispatcher.
 */
package cn.sy233;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpManager {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String AUTH_TOKEN_HEADER = "x-auth-token";

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile HttpManager instance;

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;
    private Handler handler;

    /**
     * The handler is bound to the main looper, so callbacks run on the UI thread by default.
     */
    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000,TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        client = builder.build();

        handler = new Handler(Looper.getMainLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * cancelByTag searches only the dispatcher of whichever client is set at the time.
     */
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * fileList must not be null, while params may be null or empty. Each file part's type is
     * guessed from its filename, and the whole body is wrapped in ProgressRequestBody with the
     * given listener before it is posted.
     */
    public void upload(RequestCallback callback, String uri, Map<String, String> params, List<FileInput> fileList, ProgressListener progressListener) {
        RequestBody body;
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addFormParts(bodyBuilder, params);

        for(int i = 0; i < fileList.size(); i++) {
            FileInput fileInput = fileList.get(i);
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessContentType(fileInput.filename)), fileInput.file);
            bodyBuilder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
        }
        body = bodyBuilder.build();

        ProgressRequestBody requestBody = new ProgressRequestBody(body, progressListener);
        Request request = new Request.Builder()
                .url(uri)
                .post(requestBody).build();

        // The reply goes through ResponseCallback, so success or failure reaches callback on the
        // handler's thread.
        client.newCall(request).enqueue(new ResponseCallback(this, callback));
    }

    /**
     * newBuilder shares the base client's dispatcher and pools, so the added RangeInterceptor
     * applies to this call only while cancelByTag can still see it. offset becomes the start of
     * the requested byte range.
     */
    public void download(String uri, String path, String tag, final long offset, final RequestCallback callback, final ProgressListener listener) {
        OkHttpClient client = this.client.newBuilder()
                .addInterceptor(new RangeInterceptor(this, listener, offset))
                .build();
        Request request = new Request.Builder()
                .url(uri)
                .tag(tag)
                .build();
        client.newCall(request).enqueue(new FileDownloadCallback(this, callback, path, uri, offset));
    }

    /**
     * tag must be non-null. Both queued and running calls are checked because a call moves from
     * one list to the other when it starts.
     */
    public void cancelByTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Posting rather than calling directly moves delivery off OkHttp's thread.
     */
    synchronized void notifyFailure(final int code, final String message, final RequestCallback callback) {
        handler.post(new CallbackRunnable(this, callback, code, message));
    }

    synchronized void notifySuccess(final int code, final ApiResponse response, final RequestCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onSuccess(code, response);
                }
            }
        });
    }

    /**
     * Each entry becomes a form-data part named by its key, with no media type on the value.
     */
    private void addFormParts(MultipartBody.Builder bodyBuilder, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {

                bodyBuilder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
            }
        }
    }

    // 取路径最后一段作为文件名
    String getFileName(String filename) {
        int slash = filename.lastIndexOf("/");
        if (slash >= 0) {
            filename = filename.substring(slash + 1, filename.length());
        }
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(filename);
        return m.replaceAll("").trim();
    }

	/**
	 * Unknown extensions fall back to application/octet-stream, so every file part has a content
	 * type.
	 */
	private String guessContentType(String fileName) {
        FileNameMap map = URLConnection.getFileNameMap();//内容解析工具
        String contentType = map.getContentTypeFor(fileName);//解析内容类型
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * One file part: key is the form field name, filename is sent in the part header and used to
     * guess its type, and file supplies the bytes.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }

        @Override
        public String toString() {
            return "FileInput{" +
                    "key='" + key + '\'' +
                    ", filename='" + filename + '\'' +
                    ", file=" + file +
                    '}';
        }
    }
}
