package com.lorsafen.mammary.ui2;

import android.content.ActivityNotFoundException;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

/**
 * Shows one help document: title in the toolbar, and content in a WebView. A content that is a
 * web address (the help item's attachment) is loaded as a page; any other content is shown as
 * HTML. A file the WebView cannot show itself (such as a PDF) is handed to another app.
 */
public class ActivityHelpDocument extends BaseActivity {

    Toolbar toolbar;
    TextView tvTitle;
    WebView webView;

    String title;
    String content;

    void onAfterViews() {
        initToolbar(toolbar);
        tvTitle.setText(title);

        // Started without a document (an item with no attachment): nothing to show.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.sever_error);
            return;
        }

        initWebView();
        if (URLUtil.isNetworkUrl(content)) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(mApp.getHost(), getHtmlData(content), "text/html", "utf-8", null);
        }
    }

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
        // The WebView downloads what it cannot render; open it in a viewer app instead.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                showWebBrowser(url);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.help_document_error);
            }
        });
    }
}
