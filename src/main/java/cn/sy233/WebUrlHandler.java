package cn.sy233;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Decides shouldOverrideUrlLoading for the SDK's web pages: http(s) stays in the WebView, any other
 * scheme (app links such as mqqapi://) goes to the app that handles it.
 */
public class WebUrlHandler {

    public static boolean handleUrl(Activity activity, WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.log("no app for " + url);
        }
        return true;
    }
}
