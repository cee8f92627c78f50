/*
 * Shows an order's H5 pay page in a WebView and reports back to the pay flow. onCreate loads the
 * URL of the model stored under "payUrl" and also fetches that URL with a signed request handled
 * by PayResultCallback. When the activity started with request code 9999 returns, the activity
 * dispatches the returned result and closes. Request code 4 delivers a chosen file to whichever
 * file-chooser callback is waiting. Static accessors expose those callbacks and the WeChat flag to
 * the package's other classes.
 */
package cn.sy233.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.sy233.ApiRequest;
import cn.sy233.CallbackDispatcher;
import cn.sy233.ChromeClient;
import cn.sy233.KeyValueStore;
import cn.sy233.PayController;
import cn.sy233.PayResultCallback;
import cn.sy233.sdk.usercenter.model.WxPayModel;

/**
 * 微信 H5 支付：显示 KVS "payUrl" 里订单的支付页，取回页面找出微信链接并打开（PayResultCallback），
 * 回来后把结果以 "wxh5Result" 交给 PayController（-5 = 已返回，去查询订单状态）。
 */
public class WebviewActivity extends Activity {
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    private boolean wxStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ChromeClient(this));
        setContentView(webView);
        WxPayModel model = (WxPayModel) KeyValueStore.getInstance().get("payUrl");
        // The page is shown in the WebView while the same URL is fetched separately below, with
        // the URL also serving as the request's tag.
        webView.loadUrl(model.payUrl);
        new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl(model.payUrl).setTag(model.payUrl).build()
                .enqueue(new PayResultCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            finishWithResult(this, PayController.RESULT_H5_RETURNED);
        } else if (requestCode == 4) {
            // A cancel, a non-OK result or a missing intent all yield null, which tells the page
            // that nothing was chosen.
            Uri uri = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (filePathCallback != null) {
                // The array-style callback gets the single URI wrapped, or null when there is
                // none.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                // Each callback is cleared after one answer, so a pending chooser receives exactly
                // one value.
                filePathCallback = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        }
    }

    public static ValueCallback<Uri[]> getFilePathCallback(WebviewActivity activity) {
        return activity.filePathCallback;
    }

    public static void setFilePathCallback(WebviewActivity activity, ValueCallback<Uri[]> callback) {
        activity.filePathCallback = callback;
    }

    public static void setUploadMessage(WebviewActivity activity, ValueCallback<Uri> callback) {
        activity.uploadMessage = callback;
    }

    /** 结果交给 PayController 并关闭页面。 */
    public static void finishWithResult(WebviewActivity activity, int resultCode) {
        // The result goes out under the "wxh5Result" id before the activity finishes.
        CallbackDispatcher.getInstance().dispatch("wxh5Result", PayController.TAG, true, resultCode);
        activity.finish();
    }

    public static void setWxStarted(WebviewActivity activity, boolean started) {
        activity.wxStarted = started;
    }

    public static boolean isWxStarted(WebviewActivity activity) {
        return activity.wxStarted;
    }
}
