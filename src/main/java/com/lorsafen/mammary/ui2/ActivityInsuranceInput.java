/*
 * Shows an insurance order page in a WebView loaded from the passed summary's URL, and fetches the
 * matching product on a worker thread so its give-up tip is ready. The page starts loading in
 * initView before initData runs, so a missing token still closes the screen after the load has
 * begun. Once the product has arrived, Back with isFirst true opens a dialog whose confirm button
 * posts a refusal and then closes the activity. Page scripts can also close the screen through the
 * bridge object registered as "android".
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;
import com.lorsafen.mammary.bean.InsuranceProduct;
import com.lorsafen.mammary.bean.InsuranceSummary;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

public class ActivityInsuranceInput extends BaseActivity {
    /**
     * Its insure_order_url is loaded into the page and its insure_pro_id is sent with both
     * requests; when it is null, nothing loads and no product query runs.
     */
    InsuranceSummary data;
    /**
     * Boxed so it can be filled from a serializable extra; it is unboxed in onKeyDown, where a
     * null would throw.
     */
    Boolean isFirst = true;

    WebView webView;
    Button btn_confirm;
    /**
     * Stays null until a query succeeds; a failed query sets it back to null. It gates both Back
     * handling and the dialog text.
     */
    InsuranceProduct mInsuranceProduct;

    /**
     * Runs after the views are bound; webView must be non-null here or initView throws.
     */
    void onAfterViews() {
        initView();
        initData();
    }

    private void initView() {
        // Resizing keeps the page's form fields above the keyboard, and the keyboard starts
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Page scripts reach Js2Android as window.android, for example
        // android.webappcall("close").
        webView.addJavascriptInterface(new Js2Android(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("", "url:" + url);
                // Returning false lets the WebView load every URL itself; the URL is only logged.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is handed on; the WebView holds the load until proceed or cancel is
                // called on it.
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                webView.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(webView, s);
            }
        });
        // With no URL the page stays blank, but initData still runs afterwards.
        if (data != null && !TextUtils.isEmpty(data.insure_order_url)) {
            webView.loadUrl(data.insure_order_url);
        } else {
            showToast(R.string.sever_error);
        }
    }

    private void initData() {
        // Without a token it asks the app for one and closes the screen instead of querying.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            finish();
            return;
        }
        // No summary means no query, so mInsuranceProduct stays null and Back is swallowed.
        if (data == null) {
            return;
        }
        // The request is built off the main thread; the subclass posts refreshData, showNetError
        // and showToast back to the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject mJsonParam = new JsonObject();
                mJsonParam.addProperty("insure_pro_id", "" + data.insure_pro_id);
                long mTimeMillis = StringUtils.getHttpTimeMillis();
                // The signature covers the token, the timestamp and this exact JSON string, so the
                // body must not change after this line.
                String mSignStr = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), mTimeMillis, mJsonParam.toString());

                // The shared subscription field is replaced by any later receiveInsurance call.
                subscription = mApp.getHttpBuilder().getService().insureQuery(mJsonParam, mTimeMillis, "/api/publics/insureQuery", "100001",
                        mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, mSignStr)
                        .subscribe(new RxSubscriber<BaseBean<InsuranceProduct>>() {

                            @Override
                            public void error(Throwable e) {
                                showNetError(e);
                                // Failure stores null, which leaves Back swallowed until a later
                                // success.
                                refreshData(null);
                            }

                            @Override
                            public void next(BaseBean<InsuranceProduct> response) {
                                // An unsuccessful reply leaves the product unchanged, null on a
                                // first load.
                                if (response.isSuccess()) {
                                    refreshData(response.getData());
                                }
                            }
                        });
            }
        });
        thread.start();

    }

    void refreshData(InsuranceProduct data){
        mInsuranceProduct = data;
    }

    /**
     * Sends status 1 when accepted and -2 otherwise, then closes the screen on every outcome. In
     * this class it is called only from the give-up dialog, with false.
     */
    void receiveInsurance(boolean isAccept) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject mJsonParam = new JsonObject();
                // data is not checked here; the dialog is only reachable when a product loaded,
                // which requires data to be non-null in initData.
                mJsonParam.addProperty("insure_pro_id", "" + data.insure_pro_id);
                mJsonParam.addProperty("status", "" + (isAccept ? 1 : -2));
                long mTimeMillis = StringUtils.getHttpTimeMillis();
                String mSignStr = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), mTimeMillis, mJsonParam.toString());

                subscription = mApp.getHttpBuilder().getService().changeInsure(mJsonParam, mTimeMillis, "/api/user/changeInsure", "100001",
                        mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, mSignStr)
                        .subscribe(new RxSubscriber<BaseBean<InsuranceOrder>>() {

                            @Override
                            public void error(Throwable e) {
                                showNetError(e);
                                // A network failure also closes the screen, after the error is
                                // shown.
                                finish();
                            }

                            @Override
                            public void next(BaseBean<InsuranceOrder> response) {
                                // A server refusal shows its message, and the screen closes
                                // anyway.
                                if (!response.isSuccess()) {
                                    showToast(response.getMessage());
                                }
                                finish();
                            }
                        });
            }
        });
        thread.start();

    }

    protected Dialog mDialog;

    private void showRefuseDialog() {
        // The dialog is created once and reused; if it is already showing, a second Back does
        // nothing.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.Dialog);
        } else {
            if (mDialog.isShowing()) {
                return;
            }
        }
        // The content is inflated again on each show and replaces the previous content.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_insurance, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        if (mInsuranceProduct != null) {
            tv_content.setText(mInsuranceProduct.tips_give_up);
        }
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Dismissing first prevents a second tap; the activity closes once the request
                // returns.
                receiveInsurance(false);
            }
        });
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        // The dialog can only be closed by its two buttons.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back passes through only when the product has loaded and isFirst is false. With isFirst
        // true, which is also the default, it asks whether to give the cover up. It is swallowed
        // while loading or after a failed load.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInsuranceProduct != null) {
                if (isFirst) {
                    showRefuseDialog();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class Js2Android {
        private Context context;

        public Js2Android(Context context) {
            this.context = context;
        }

        /**
         * The action string is only logged; any call closes the screen.
         */
        @JavascriptInterface
        public void webappcall(String action) {
            Log.i("webappcall", "close.params: " + action);
            finish();
        }
    }
}
