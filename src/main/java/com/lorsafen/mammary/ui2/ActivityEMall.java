/*
 * onAfterViews sets up the toolbar and title, configures the WebView through initWebView, then
 * loads url if it has text. webView, toolbar and title must be assigned before onAfterViews runs,
 * since it uses them at once. The settings and the client are applied before loadUrl, so the first
 * page already gets them. On an SSL error the handler is passed to showOnReceivedSslError, which
 * settles the load.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

/**
 * Shows the partner mall page at url in a WebView, titled by name. Links open inside the WebView.
 */
public class ActivityEMall extends BaseActivity {

    WebView webView;
    Toolbar toolbar;
    TextView title;

    String url;
    String name;

    void onAfterViews() {
        initToolbar(toolbar);
        title.setText(name);

        initWebView();
        // The shop may have no mall address; the page then stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // Without a url the user gets a server-error toast.
            showToast(R.string.sever_error);
        }
    }

    private void initWebView() {
        // Returning true consumes long presses, so the page shows no text selection or context
        // menu.
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Pinch zoom stays on; only the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // With the wide viewport, pages lay out at their own width and start zoomed out to fit.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps the mall's links inside this WebView.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }
}
