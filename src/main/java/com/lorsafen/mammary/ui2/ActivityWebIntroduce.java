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
import com.lorsafen.mammary.utils.Constant;

/**
 * Shows the partner's introduction video page (shopInfo.video_address) in a WebView, with the app
 * language added to the url as the tutorial pages do.
 */
public class ActivityWebIntroduce extends BaseActivity {

    WebView webView;
    Toolbar toolbar;
    TextView title;

    String url;

    void onAfterViews() {
        initToolbar(toolbar);
        title.setText(R.string.title_ent_video);

        initWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url + (url.contains("?") ? "&" : "?") + Constant.getLangParamByURL());
        } else {
            showToast(R.string.sever_error);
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
        // Video needs a chrome client for playback controls and full screen.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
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

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    /**
     * Bound to a click on the title view. No behaviour for it is known; it does nothing.
     */
    void title() {
    }

    /**
     * Bound to a click on the whole toolbar (the back arrow has its own listener). No behaviour
     * for it is known; it does nothing.
     */
    void toolbar() {
    }

    @Override
    protected void onPause() {
        // Stops the video sound when the screen is left.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
