/*
 * Dialog that shows a web page in a WebView inside a WebPopupView and appends extra query
 * parameters to every URL it loads. The URL comes from the arguments set by newInstance. When that
 * URL is empty, AccountManager is asked for a game news URL, and the reply with id "onSuccess"
 * loads it through the same path. buildUrlWithParams encrypts a map of session values with a
 * provider key and appends the result as token and sign parameters. Back presses first step back
 * through the WebView history and dismiss the dialog only when no history is left.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.GameInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InformationDialog extends BaseDialogFragment {
    protected WebView webView;

    private static String urlKey = "url";
    private static String titleKey = "title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = new WebPopupView(inflater.getContext());
        initContentView(rootView);

        String url = getArguments().getString(urlKey);
        setTitle(getArguments().getString(titleKey));

        webView = (WebView) findViewById(WebPopupView.WebIdConstants.webViewId);
        // 返回按钮
        View backBtn = findViewById(ResourceUtil.getId(activity, "back"));
        if (backBtn != null) {
            backBtn.setOnClickListener(new BackPressClickListener(this));
        }

        // A URL passed to newInstance takes priority; only an empty or missing one triggers the
        // remote lookup.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(buildUrlWithParams(url));
        } else {
            // The reply is matched by getDialogTag() and by the @CallbackMethad ids below. An
            // "onError" reply does nothing, so the WebView stays empty.
            AccountManager.getInstance(activity).getGameNewsUrl(getDialogTag(), "onSuccess", "onError");
        }

        return rootView;
    }

    @CallbackMethad(id = "onSuccess")
    private void handleSuccess(String url, boolean enabled) {
        webView.loadUrl(buildUrlWithParams(url));
    }

    @CallbackMethad(id = "onError")
    private void handleError(int code, String message) {}

    @Override
    public String getDialogTag() {
        return "InformationDialog";
    }

    @Override
    public boolean interceptBackPress() {

        // Returning true consumes the back press, so the dialog stays open while the page steps
        // back one history entry.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // With no history left, the dialog dismisses itself and then returns the base class
        // result.
        dismiss();

        return super.interceptBackPress();
    }

    /**
     * The title and URL go into the argument Bundle so they survive fragment re-creation.
     * onCreateView reads them back with the same keys.
     */
    public static InformationDialog newInstance(String title, String url) {
        InformationDialog fragment = new InformationDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(urlKey, url);
        fragment.setArguments(args);
        return fragment;
    }

    private String buildUrlWithParams(String url) {
        byte[] keyBytes = new byte[0];
        String signHeader = "";
        // If key lookup or encryption throws, the exception is only printed. The method then
        // continues with the initial keyBytes and signHeader values, so a URL is still produced.
        try {
            keyBytes = CipherKeyProvider.getKey();
            signHeader = URLEncoder.encode(Encoder.encode(CipherUtil.encrypt(keyBytes, Encoder.decode(""))), "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Session values are read from KeyValueStore by key. token and appKey are added only when
        // present, while uuid is put even when it is null.
        String token = (String) KeyValueStore.getInstance().get("token");
        String deviceId = (String) KeyValueStore.getInstance().get("UUID");
        GameInfo gameInfo = (GameInfo) KeyValueStore.getInstance().get("gameInfo");
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put("uuid", deviceId);
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
        }
        if (gameInfo != null) {
            headerParams.put("appKey", gameInfo.appKey);
        }
        headerParams.put("", 5);
        headerParams.put("gamePlatform", "android");
        Logger.debug("headerParams" + headerParams.keySet());
        // The whole parameter map is encrypted with the same key bytes, and the result becomes the
        // token query value.
        String encryptedToken = ApiRequest.encodeEncrypted(headerParams, keyBytes);
        String params = "token" + "=" + encryptedToken + "&sign=" + signHeader;

        // Joins with & when the URL already has a query string and starts one with ? otherwise.
        // For example, page?id=3 becomes page?id=3&token=…&sign=….
        if (url.contains("?")) {
            return url +"&"+ params;
        } else {
            return url + "?" + params;
        }
    }
}
