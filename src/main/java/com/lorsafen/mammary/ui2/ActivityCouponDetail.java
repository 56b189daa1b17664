/*
 * Shows one coupon: a shop logo, a QR code drawn from code, and a status badge plus an HTML body
 * fetched from the server by id. The view fields and the id, logo and code values are set from
 * outside before onAfterViews runs. onAfterViews prepares the toolbar and WebView, then loads the
 * logo and QR code and requests the details. getData signs the request with the access token and a
 * timestamp. On success, loadData chooses the badge and renders the body in the WebView against
 * the app host.
 */
package com.lorsafen.mammary.ui2;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Coupon;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ActivityCouponDetail
    extends BaseActivity
{

    WebView webView;
    Toolbar toolbar;
    /**
     * Logo URL. Nothing is loaded when it is null or empty.
     */
    String logo;
    ImageView ivLogo;
    /**
     * Text encoded into the QR image.
     */
    String code;
    ImageView ivQRCode;
    ImageView ivStatus;
    /**
     * Coupon id sent as the "id" property of the request body, and 0 if never assigned.
     */
    int id;

    /**
     * initWebView runs before initView because getData's success path loads HTML into webView.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initWebView();
        initView();
    }

    private void initView() {
        loadLogo();
        loadQRCode();
        getData();
    }

    private void loadLogo() {
        if (!TextUtils.isEmpty(logo)) {
            Glide.with(this).load(logo).placeholder(R.drawable.ic_animated_vector_loading).error(R.drawable.icon_alert).fitCenter().into(ivLogo);
        }
    }

    private void loadQRCode() {
        Log.e("【loadQRCode】", ("code:"+ code));
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Asks ZXing for a 150 by 150 QR matrix. Any exception from encoding or drawing is
            // only printed, and ivQRCode keeps whatever image it had.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 150, 150);
            bitMatrix = deleteWhite(bitMatrix);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            ivQRCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除白边
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // The enclosing rectangle is {left, top, width, height} of the set modules. For example,
        // {20, 20, 110, 110} with padding 5 gives a 121 by 121 result, whose pixel (0,0) reads
        // source (15,15).
        int[] rec = matrix.getEnclosingRectangle();
        int padding = 5;
        int resWidth = rec[2] + 1+ padding * 2;
        int resHeight = rec[3] + 1 + padding * 2;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        // Starts with every bit unset, so only dark modules copied by the loop appear.
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0] - padding, j + rec[1] - padding)) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    private void getData() {
        // With an invalid token no dialog is shown and no request is made.
        if (isInvalidToken()) {
            return;
        }
        showDefaultProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        long timeMillis = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, this timestamp and the exact JSON string sent.
        // The same token and timeMillis also go into the request, so all three must come from this
        // one call.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timeMillis, jsonObject.toString());
        subscription = mApp
                .getHttpBuilder()
                .getService()
                .getCouponDetail(jsonObject, timeMillis, "/api/user/couponInfo", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<Coupon>() {
                    @Override
                    public void error(Throwable e) {
                        ActivityCouponDetail.this.showNetError(e);
                        ActivityCouponDetail.this.dismissDefaultProgressDialog();
                    }

                    @Override
                    public void next(Coupon coupon) {
                        ActivityCouponDetail.this.dismissDefaultProgressDialog();
                        ActivityCouponDetail.this.loadData(coupon);
                    }
                });
    }

    private void loadData(Coupon coupon) {
        // Expired takes precedence over used. With neither, INVISIBLE hides the badge but keeps
        // its layout space.
        if (coupon.isExpired()) {
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.coupon_expiredlabel);
        } else if (coupon.isUsed()) {
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.coupon_usedlabel);
        } else {
            ivStatus.setVisibility(View.INVISIBLE);
        }
        String pop = buildLiteHtml(coupon.body);
        // Using the app host as base URL resolves relative links and images in the body against
        // that host.
        webView.loadDataWithBaseURL(mApp.getHost(), pop, "text/html", "utf-8", null);
    }

    private void initWebView() {
        // Consuming every long click stops the WebView's default long-press handling.
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true); // DOM Storage

        webView.setWebViewClient(new WebViewClient() {
            // Loads every navigated URL inside this same WebView.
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
