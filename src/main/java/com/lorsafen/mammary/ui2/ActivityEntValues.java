/*
 * Fetches the enterprise values text and renders it in a WebView. onAfterViews sets up the toolbar
 * and WebView, then calls getData directly when the app already holds a token; otherwise it
 * registers itself as the app's token listener and requests one, and onTokenListener resumes with
 * getData or shows a network error. getData signs the request with the token and time, and its
 * subscriber replaces the progress dialog with the page or an error message.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.EntValues;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

/**
 * Shows the enterprise values text (enterpriseValue; the server answers the same "ent_value" text
 * the home screen entries show through systemInfo). If no access token is cached yet, it fetches
 * one first.
 */
public class ActivityEntValues extends BaseActivity implements TokenListener {

    Toolbar toolbar;
    WebView webView;

    void onAfterViews() {
        initToolbar(toolbar);
        // The layout has no title view, so the toolbar carries the title.
        toolbar.setTitle(R.string.title_ent_values);

        // Must come before getData, whose success handler loads into this WebView.
        initWebView();

        if (mApp.getTokenObject() == null) {
            mApp.setTokenListener(this);
            mApp.getToken();
        } else {
            getData();
        }
    }

    private void initWebView() {
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // start.
        webView.setOnLongClickListener(v -> true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; wide viewport with
        // overview mode fits the page width to the screen.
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
                // Links open inside this same WebView rather than being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The decision on the SSL error is left to showOnReceivedSslError in the base
                // activity, which receives the handler.
                showOnReceivedSslError(handler);
            }
        });
    }

    private void getData() {
        showDefaultProgressDialog();
        // The body is the JSON string "{}", and the sign covers its quoted form.
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, "\"{}\"");

        // Each of the two handlers below dismisses the progress dialog first, whether the request
        // succeeds or fails.
        subscription = mApp.getHttpBuilder().getService().enterpriseValue("{}", time, "/api/publics/enterpriseValue", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<EntValues>() {
                    @Override
                    public void error(Throwable ex) {
                        dismissDefaultProgressDialog();
                        showNetError(ex);
                    }

                    @Override
                    public void next(EntValues entValues) {
                        dismissDefaultProgressDialog();
                        // With the host as base URL, relative links and images in the content
                        // resolve against the server.
                        webView.loadDataWithBaseURL(mApp.getHost(), getHtmlData(entValues.content), "text/html", "utf-8", null);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener registered in onAfterViews, so the app no longer holds this
        // destroyed activity.
        mApp.setTokenListener(null);
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isSuccess) {
        // On failure no request is made, and the page stays empty.
        if (isSuccess) {
            getData();
        } else
            showToast(R.string.net_error);
    }
}
