/*
 * Shows one monthly report in a WebView and offers buttons that open help, feedback, contact and
 * rhythm screens. item must be set before onAfterViews runs, because it is read there without a
 * null check. The WebView is fully set up before the first loadUrl, so its client already handles
 * that first page.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ReportMonthly;

/**
 * Shows one monthly report, passed in as the "item" extra: its detail page (detail_url) in the
 * WebView. The rhythm button opens its report page (report_url), as the daily report does.
 */
public class ActivityReportMonthly extends BaseActivity {

    Toolbar toolbar;
    WebView webView;

    ReportMonthly item;

    void onAfterViews() {
        initToolbar(toolbar);
        initWebView();
        // A null or empty detail_url leaves the WebView blank and only shows the server-error
        // toast.
        if (!TextUtils.isEmpty(item.detail_url)) {
            webView.loadUrl(item.detail_url);
        } else {
            showToast(R.string.sever_error);
        }
    }

    private void initWebView() {
        // Returning true consumes the long press, so the page offers no text selection or context
        // menu.
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView and never hands off to an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base class's showOnReceivedSslError decides whether the handler proceeds or
                // cancels.
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    void iv_contact_us() {
        ActivityContactUs_.intent(this).start();
    }

    void btn_help() {
        ActivityProHelp_.intent(this).start();
    }

    void btn_feedback() {
        ActivityFeedback_.intent(this).start();
    }

    /**
     * report_url is passed on as it is, unchecked here, so an empty value reaches the rhythm
     * screen unchanged.
     */
    void btn_report_rhythm() {
        ActivityReportRhythm_.intent(this)
                .reportURL(item.report_url)
                .start();
    }
}
