/*
 * Drives the web popup's progress bar from page-load progress: the bar is hidden at 100, and
 * otherwise shown and set to the value.
 */
package cn.sy233;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final  WebPopupView popupView;

    ProgressChromeClient(WebPopupView popupView) {
        this.popupView = popupView;
    }

    public void onProgressChanged(WebView webView, int progress) {
        // A new load after completion, for example at progress 10, makes the bar visible again
        // before it is updated.
        if (progress == 100) {
            popupView.progressBar.setVisibility(View.GONE);
        } else {
            if (popupView.progressBar.getVisibility() == View.GONE) {
                popupView.progressBar.setVisibility(View.VISIBLE);
            }
            popupView.progressBar.setProgress(progress);
        }
        super.onProgressChanged(webView, progress);
    }
}
