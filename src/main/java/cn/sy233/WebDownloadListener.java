/*
 * Hands each download link from the WebView to whatever app views its URL, ignoring the user
 * agent, type and size the WebView reports.
 */
package cn.sy233;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页里的下载链接交给系统 (浏览器) 打开.
 */
class WebDownloadListener implements DownloadListener {
    final WebPopupView owner;

    WebDownloadListener(WebPopupView owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work when the owner's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.getContext().startActivity(intent);
    }
}
