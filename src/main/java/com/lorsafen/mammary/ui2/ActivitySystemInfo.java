/*
 * Shows a system-info page, fetched from the server as HTML, inside a WebView titled by a string
 * resource. After the views are bound, onAfterViews sets up the toolbar and the WebView. It then
 * either requests the data at once or, if the app holds no token yet, waits for onTokenListener to
 * report the token fetch. getData sends a signed request carrying the type value, and on success
 * loadData renders the returned content.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Common;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

public class ActivitySystemInfo extends BaseActivity implements TokenListener {

    WebView webView;
    Toolbar toolbar;
    TextView title;

    /**
     * type is sent as the request's type field and titleId is the string resource for the title;
     * both must be set before onAfterViews runs.
     */
    String type;
    int titleId;

    void onAfterViews() {

        initToolbar(toolbar);
        title.setText(titleId);

        initWebView();

        // With no token the request cannot be signed, so this activity becomes the token listener
        // and the fetch continues in onTokenListener.
        if (mApp.getTokenObject() == null) {
            mApp.setTokenListener(this);
            mApp.getToken();
        } else {
            getData();
        }
    }

    private void initWebView() {

        //删除长按事件:复制、黏贴、选择等
        webView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the WebView's own long-press handling
            // never runs.
            return true;
        });
        //设置内置的缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);

        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        //webview是否支持HTML5上的localStorage属性
        webView.getSettings().setDomStorageEnabled(true);
        // Every link opens in this same WebView rather than being handed elsewhere; returning true
        // tells the WebView the navigation was handled here.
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


    private void getData() {
        showDefaultProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);

        long time = StringUtils.getHttpTimeMillis();
        // The sign covers the token, the timestamp and the exact JSON string, so the body must not
        // change after this line. For example, type "x" gives the string {"type":"x"}.
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, jsonObject.toString());

        // The same time value goes into both the request and the sign, and the result is kept in
        // subscription. Both callbacks dismiss the progress dialog shown at the start of getData.
        subscription = mApp.getHttpBuilder().getService().systemInfo(jsonObject, time, "/api/publics/systemInfo", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<>())
                .subscribe(new RxSubscriber<Common>() {
                    @Override
                    public void error(Throwable ex) {
                        dismissDefaultProgressDialog();
                        showNetError(ex);
                    }

                    @Override
                    public void next(Common common) {
                        dismissDefaultProgressDialog();
                        loadData(common.content);
                    }
                });
    }

    private void loadData(String content) {

        String htmlData = getHtmlData(content);
        // The host is passed as the base URL, so relative links and images in the HTML resolve
        // against it.
        webView.loadDataWithBaseURL(mApp.getHost(), htmlData, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so that a token result arriving after destroy no longer reaches this
        // activity.
        mApp.setTokenListener(null);
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isSuccess) {
        // On failure no request is made; only the network-error toast appears.
        if (isSuccess) {
            getData();
        } else
            showToast(R.string.net_error);
    }
}
