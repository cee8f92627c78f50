package cn.sy233;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows load progress on the pop-up's bar. The bar hides at 100 and reappears when a new load
 * starts.
 */
class ProgressChromeClient extends WebChromeClient {
    final  WebPopupView popupView;

    ProgressChromeClient(WebPopupView popupView) {
        this.popupView = popupView;
    }

    public void onProgressChanged(WebView webView, int progress) {
        if (progress == 100) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            popupView.progressBar.setVisibility(8);
        } else {
            if (popupView.progressBar.getVisibility() == 8) {
                popupView.progressBar.setVisibility(0);
            }
            popupView.progressBar.setProgress(progress);
        }
        super.onProgressChanged(webView, progress);
    }
}
