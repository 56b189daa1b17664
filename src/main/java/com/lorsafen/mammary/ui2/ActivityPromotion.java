/*
 * Shows a promotion screen. Once the views are bound, onAfterViews sets up the toolbar, configures
 * the WebView, loads the logo with Glide and renders the body as HTML. The id, logo and body
 * fields must be filled before onAfterViews runs. The gain button opens coupon redemption for the
 * current id.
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
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Coupon;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

public class ActivityPromotion extends BaseActivity {

    /**
     * The promotion id. It stays 0 when the extra is absent and is passed on as the redemption
     * screen's pid.
     */
    int id;

    String logo;

    /**
     * Raw body content that is handed to buildLiteHtml and rendered in webView.
     */
    String body;

    WebView webView;

    ImageView ivLogo;

    Toolbar toolbar;

    void onAfterViews() {
        // initWebView must come before initView, so the zoom settings and the client are in place
        // before loadData starts loading.
        initToolbar(toolbar);
        initWebView();
        initView();
    }

    private void initView() {
        loadLogo();
        loadData(body);
    }

    private void loadLogo() {
        // A null or empty logo skips the Glide request entirely, so ivLogo keeps whatever the
        // layout gave it.
        if (!TextUtils.isEmpty(logo)) {
            Glide.with(this)
                    .load(logo)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert) // will be displayed if the image cannot be loaded

                    .fitCenter()
                    .into(ivLogo);
        }
    }

    void btnGain() {
        ActivityCouponRedemption_.intent(this)
                .pid(id)
                .start();
    }

    private void getData() {
        if (isInvalidToken()) {
            return;
        }
        showDefaultProgressDialog();
        JsonObject jsonSend = new JsonObject();
        jsonSend.addProperty("id", id);

        long time = StringUtils.getHttpTimeMillis();
        String key = mApp.getTokenObject().getAccess_token();
        String md5 = MD5Utils.getSign(key, time, jsonSend.toString());
        subscription = mApp.getHttpBuilder().getService().getPromotionDetail(jsonSend, time, "/api/coupon/couponInfo", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, md5)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<Coupon>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                        dismissDefaultProgressDialog();
                    }

                    @Override
                    public void next(Coupon s) {
                        dismissDefaultProgressDialog();
                    }
                });
    }

    private void loadData(String body) {
        String html = buildLiteHtml(body);
        // Using the app host as the base URL lets relative links and images in the body resolve
        // against that host. The history URL is null.
        webView.loadDataWithBaseURL(mApp.getHost(), html, "text/html", "utf-8", null);
    }

    private void initWebView() {
        // The lambda returns true, which consumes every long press so the WebView's default
        // long-press handling never starts.
        webView.setOnLongClickListener(v -> true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //支持js交互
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

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }
}
