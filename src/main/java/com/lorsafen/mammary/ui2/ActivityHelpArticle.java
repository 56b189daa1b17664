/*
 * Shows a help article's title and HTML body from the title and content fields, which must be set
 * before onAfterViews runs. onAfterViews configures the WebView and loads the wrapped content, and
 * ivAction opens the help search.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Shows one help article: title in the toolbar and the HTML content in a WebView. The action icon
 * opens the help search.
 */
public class ActivityHelpArticle extends BaseActivity {

    Toolbar toolbar;
    TextView tvTitle;
    WebView webView;

    String title;
    String content;

    void onAfterViews() {
        initToolbar(toolbar);
        tvTitle.setText(title);

        initWebView();
        // A missing content shows an empty page rather than the text "null".
        String htmlData = getHtmlData(content == null ? "" : content);
        // With the host as base URL, relative links and images in the article resolve against the
        // server.
        webView.loadDataWithBaseURL(mApp.getHost(), htmlData, "text/html", "utf-8", null);
    }

    /**
     * Same WebView setup as the enterprise values screen: consumed long presses, pinch zoom
     * without buttons, page fitted to width, links kept in this WebView.
     */
    private void initWebView() {
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslError(handler);
            }
        });
    }

    void ivAction() {
        // Opens the search screen with no extras; this article stays on the back stack beneath it.
        ActivitySearchHelp_.intent(this).start();
    }
}
