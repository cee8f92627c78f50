/*
 * Builds a full-size web popup in code: a body with an empty title bar above a frame holding a
 * WebView, with a thin progress bar laid over the page's top edge. setupWebView configures the
 * WebView, attaches the download, progress and SSL clients, and creates the progressBar field that
 * ProgressChromeClient reads while pages load. The WebView is reachable as the protected webView
 * field or by its fixed id from WebIdConstants; this code loads no URL itself.
 */
package cn.sy233;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WebPopupView extends LinearLayout {
    private String pageUrl = "";
    ProgressBar progressBar;
    private String pageTitle = "";

    public WebPopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout pop_body = new LinearLayout(context);
        pop_body.setId(BaseDialogFragment.CONTENT_VIEW_ID);

        // Unlike the other popups, the body has no margins or background and fills the whole view.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        pop_body.setLayoutParams(layoutParams);
        pop_body.setOrientation(VERTICAL);
        addView(pop_body);

        pop_body.addView(ViewFactory.createTitleBar(context, ""));

        setupWebView(pop_body);
    }

    private void setupWebView(ViewGroup parent) {
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage, file access and plugins are turned on, and zoom works by
        // gesture without on-screen controls.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setDownloadListener(new WebDownloadListener(this));

        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new SslRefusingWebClient(this));
        webView.setId(WebIdConstants.webViewId);

        webView.getSettings().setLoadWithOverviewMode(true);

        // The bar is created during construction, before any page can be loaded, so
        // onProgressChanged finds the field already set.
        progressBar = (ProgressBar) View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(),
                "sy233progressbar"), null);
        // The bar spans the full width and is 3dp high.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 3)));

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameLayout.addView(webView);
        // Added after the WebView, so the FrameLayout draws the bar on top of the page at its top
        // edge.
        frameLayout.addView(progressBar);

        parent.addView(frameLayout);
    }

    protected WebView webView;

    public static class WebIdConstants {
        public static final int webViewId = 6001;
    }
}
