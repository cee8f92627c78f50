/*
 * Builds and sends form POSTs, then routes each reply to a RequestCallback. The builder collects
 * parameters in insertion order. send drops null values, rewrites the host through hostUrl, and
 * appends the token and sign query when the request is signed. It then posts through HttpManager's
 * shared client. On OkHttp's thread, a transport failure or a non-200 HTTP status is reported as a
 * failure. A 200 body is parsed by ApiResponse, and its own code decides between notifySuccess and
 * notifyFailure. Signing reads the device id, the token and the game info from KeyValueStore at
 * send time, so it always uses the values current at that moment.
 */
package cn.sy233;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import cn.sy233.sdk.usercenter.model.GameInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A signed form POST to the SDK's API. The reply is parsed by ApiResponse on OkHttp's thread;
 * the callback runs on the main thread: onSuccess for SUCCESS_CODE, onFailure otherwise.
 */
public class ApiRequest {
    /**
     * Compared with the code parsed from the reply body; the HTTP status is checked separately
     * against the literal 200.
     */
    public static final int SUCCESS_CODE = 200;
    /**
     * When set (for example http://127.0.0.1:8080), replaces the scheme and host of every
     * request URL, so the code's API hosts can be served by another machine.
     */
    public static final String HOST_PROPERTY = "sy233.api.host";

    private final String url;
    private final String tag;
    private final boolean signed;
    /**
     * The builder's own map is used as is, so parameters added to the builder after build() also
     * go out with this request.
     */
    private final Map<String, Object> params;
    private Context context;

    private ApiRequest(ApiRequestBuilder builder) {
        this.url = builder.url;
        this.tag = builder.tag;
        this.signed = builder.signed;
        this.params = builder.params;
    }

    public ApiRequest withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * response.data holds the reply's data parsed as cls.
     */
    public void enqueue(RequestCallback callback, Class cls) {
        send(callback, cls);
    }

    /**
     * Only response.rawData is filled; callers parse it themselves.
     */
    public void enqueue(RequestCallback callback) {
        send(callback, null);
    }

    private void send(final RequestCallback callback, final Class cls) {
        FormBody.Builder body = new FormBody.Builder();
        // Entries go out in insertion order (LinkedHashMap). A null value omits the key entirely,
        // and any other value is sent as its String.valueOf text.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String target = hostUrl(url);
        if (signed) {
            // The separator depends on an existing query: a URL ending in /login gets
            // ?token=...&sign=..., and one ending in /login?x=1 gets &token=...&sign=....
            target += (target.contains("?") ? "&" : "?") + signQuery();
        }
        Request request = new Request.Builder().url(target).tag(tag).post(body.build()).build();
        final HttpManager http = HttpManager.getInstance();
        http.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure, and a body that cannot be read, reach the caller as code
                // 404 with ApiResponse.EMPTY as the message.
                http.notifyFailure(404, ApiResponse.EMPTY, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read once here, on OkHttp's thread, and a null body is treated
                    // as ApiResponse.EMPTY.
                    text = response.body() == null ? ApiResponse.EMPTY : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // A non-200 HTTP status passes the raw body text as the message, without parsing
                // it.
                if (response.code() != 200) {
                    http.notifyFailure(response.code(), text, callback);
                    return;
                }
                ApiResponse apiResponse = new ApiResponse();
                // With cls null (the one-argument enqueue), only rawData is filled, as the enqueue
                // comments state.
                apiResponse.parse(text, cls);
                if (apiResponse.code == SUCCESS_CODE) {
                    http.notifySuccess(apiResponse.code, apiResponse, callback);
                } else {
                    http.notifyFailure(apiResponse.code, apiResponse.message, callback);
                }
            }
        });
    }

    /**
     * Keeps the path and query of url and swaps what precedes them for the property's value. For
     * example, a URL whose path starts at /v1/login?x=1 becomes the property value followed by
     * /v1/login?x=1. A URL with no slash after its host becomes the property value alone. An unset
     * or empty property, or a url without "://", returns url unchanged.
     */
    static String hostUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        int start = url.indexOf("://");
        if (TextUtils.isEmpty(host) || start < 0) {
            return url;
        }
        // The search starts 3 characters past "://", so the slashes of the separator itself are
        // not taken as the start of the path.
        int path = url.indexOf('/', start + 3);
        return host + (path < 0 ? "" : url.substring(path));
    }

    /**
     * token=T&amp;sign=S: T carries the device, the user's token and the game's key, encrypted
     * under a fresh key that S carries wrapped (the same recipe as the web pages' URLs).
     */
    static String signQuery() {
        // The header is rebuilt on every call. token is added only when it is non-empty and appKey
        // only when gameInfo is stored, while gamePlatform is always present.
        Map<String, Object> header = new HashMap<>();
        header.put("uuid", KeyValueStore.getInstance().get("UUID"));
        String token = (String) KeyValueStore.getInstance().get("token");
        if (!TextUtils.isEmpty(token)) {
            header.put("token", token);
        }
        GameInfo gameInfo = (GameInfo) KeyValueStore.getInstance().get("gameInfo");
        if (gameInfo != null) {
            header.put("appKey", gameInfo.appKey);
        }
        header.put("gamePlatform", "android");
        try {
            // Each call draws a new random key, so two signed requests never share the key that
            // encrypts their header.
            byte[] key = CipherKeyProvider.getKey();
            String sign = java.net.URLEncoder.encode(Encoder.encode(CipherUtil.encrypt(key, Encoder.decode(ApiResponse.EMPTY))), "utf-8");
            return "token=" + encodeEncrypted(header, key) + "&sign=" + sign;
        } catch (Exception e) {
            Logger.log("sign", e);
            return ApiResponse.EMPTY;
        }
    }

    public static String toJson(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }

    /**
     * The JSON of params encrypted under key, as URL-safe Base64 text (it goes into URLs as is).
     */
    public static String encodeEncrypted(Map<?, ?> params, byte[] key) {
        try {
            // The JSON is encoded as UTF-8 bytes before encryption, so non-ASCII values survive.
            byte[] data = CipherKeyProvider.encrypt(JSON.toJSONString(params).getBytes("UTF-8"), key);
            // The URL-safe alphabet without padding produces no '+', '/' or '=', so the text needs
            // no further escaping in a query.
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        } catch (Exception e) {
            Logger.log("encodeEncrypted", e);
            return ApiResponse.EMPTY;
        }
    }

    /**
     * Each builder holds one parameter map, which build() hands to the request without copying it.
     */
    public static class ApiRequestBuilder {
        private String url;
        private String tag;
        private boolean signed;
        private final Map<String, Object> params = new LinkedHashMap<>();

        /**
         * This only sets a flag; the token and sign are computed when the request is sent, not
         * here.
         */
        public ApiRequestBuilder useSignedForm() {
            signed = true;
            return this;
        }

        public ApiRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ApiRequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ApiRequestBuilder addParam(String key, Object value) {
            // Putting a key a second time replaces its value but keeps the key's first position in
            // the form.
            params.put(key, value);
            return this;
        }

        public ApiRequestBuilder setParams(Map<String, Object> params) {
            // Merges into the existing parameters rather than replacing them; keys already present
            // take the new values.
            this.params.putAll(params);
            return this;
        }

        public Map<String, Object> getParams() {
            // Returns the live map, so changes made through it also reach the request.
            return params;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
