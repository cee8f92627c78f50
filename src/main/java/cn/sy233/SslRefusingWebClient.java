/*
 * WebViewClient for the web popup that cancels any page load hitting an SSL certificate error.
 * Otherwise it keeps the default URL-loading and request-interception behaviour.
 */
package cn.sy233;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SslRefusingWebClient extends WebViewClient {
    final WebPopupView popupView;

    SslRefusingWebClient(WebPopupView popupView) {
        this.popupView = popupView;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return super.shouldOverrideUrlLoading(webView, url);
    }

    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        // Cancelling the handler stops the load with the certificate error, so that page is not
        // shown.
        sslErrorHandler.cancel();
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
