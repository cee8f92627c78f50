package cn.sy233;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.sy233.sdk.WebviewActivity;

public class ChromeClient extends WebChromeClient {

    final WebviewActivity activity;

    public ChromeClient(WebviewActivity webviewActivity) {
        this.activity = webviewActivity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug("onConsoleMessage" + consoleMessage.message());
        // Returning true marks the message as handled, so WebView does not also log it itself.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser gets null first, which tells WebView
        // that upload was cancelled, before the new callback replaces it.
        if (WebviewActivity.getFilePathCallback(activity) != null) {
            WebviewActivity.getFilePathCallback(activity).onReceiveValue(null);
        }
        WebviewActivity.setFilePathCallback(activity, filePath);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        activity.startActivityForResult(intent, 4);
        // True tells WebView the app has taken the request and will invoke the stored callback
        // later.
        return true;
    }

    /**
     * These overloads are not overrides; they match the openFileChooser signatures older WebView
     * versions call. They store a single-Uri callback, ignore acceptType and capture, and do not
     * cancel an earlier pending one.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        WebviewActivity.setUploadMessage(activity, valueCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 4);
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        WebviewActivity.setUploadMessage(activity, valueCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 4);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        WebviewActivity.setUploadMessage(activity, uploadMsg);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 4);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
