package cn.sy233;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sy233.sdk.usercenter.dialog.QQAuthDialog;

import java.net.URISyntaxException;

public class QQAuthWebViewClient extends WebViewClient {

    // 返回false = webview决定url的动作
    // 返回true = webview不处理url,你手动处理
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("intent://")) {
            Intent intent;
            try {
                // 获取该URL对应的intent
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The intent is limited to browsable targets, and any explicit component or
                // selector is cleared, so only the intent's action and data choose which app
                // opens.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                // An intent URL that cannot be parsed falls back to the WebView's default
                // handling.
                return false;
            }
            if (intent != null) {
                try {
                    // 尝试打开该intent
                    dialog.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("QQAuthDialog", "ActivityNotFoundException");
                }
                return true;
            }
        }
        return WebUrlHandler.handleUrl(dialog.activity, view, url);
    }

    final QQAuthDialog dialog;

    public QQAuthWebViewClient(QQAuthDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
