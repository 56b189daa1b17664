/*
 * Shows one insurance product and lets the user take it up or give it up. Once views are bound,
 * initView sets up the WebView and initData fetches the product for item's id on a worker thread.
 * refreshData then fills the logo and WebView and keeps the product for the policy screens and the
 * give-up dialog. Checking the agree box enables confirm and opens any policy screen not yet
 * viewed. Confirm, or the dialog reached by cancel or Back, sends changeInsure with status 1 or
 * -2. Taking the product opens the input screen, and any reply other than a network error finishes
 * the activity.
 */
package com.lorsafen.mammary.ui2;

import android.app.Dialog;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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

/**
 * 保险领取
 */
public class ActivityInsuranceReceive extends BaseActivity {
    /**
     * Summary passed in under the "item" extra, and its insure_pro_id keys both requests. When it
     * is null nothing loads, and receiveInsurance reads it without a check, so it must be set
     * before confirm or give-up.
     */
    InsuranceSummary item;
    Button btn_confirm;
    CheckBox cbx_agree;
    ImageView iv_logo;
    TextView tv_agree_policy1;
    TextView tv_agree_policy2;
    WebView webView;

    /**
     * Product from the last query. It stays null until a successful reply, and while it is null
     * the policy screens show empty content and the give-up dialog keeps its layout text.
     */
    InsuranceProduct mInsuranceProduct;
    /**
     * Give-up dialog, created on first use and then reused; onDestroy dismisses it.
     */
    protected Dialog mDialog;

    /**
     * Each flag is set once its policy screen has been opened and is never reset, so checking the
     * agree box only opens screens not yet seen.
     */
    boolean agree_policy1 = false;
    boolean agree_policy2 = false;

    /**
     * initView comes first so the WebView client is in place before refreshData can load content
     * into it.
     */
    void onAfterViews() {
        initView();
        initData();
    }

    private void initView() {
        // Returning true consumes long presses, so the WebView runs no default long-press
        // handling.
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false); //隐藏webview缩放按钮
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode with a wide viewport scales the page out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating itself, so every link goes to
                // showWebBrowser instead.
                showWebBrowser(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is passed on, so the decision for this SSL error is made in
                // showOnReceivedSslError and not here.
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    /**
     * 测试代码
     */
    private void testCode() {
        // Fills item only when it is missing or has id 0; an existing item is kept.
        if (item == null || item.insure_pro_id == 0) {
            item = new InsuranceSummary();
            item.insure_pro_id = 1;
            item.insure_order_id = 1;
            item.insure_order_url = "http://portal.example/index.php/index/insure/apply/order_id/1/token/YOUR_TOKEN.html";
        }
    }

    private void initData() {
        // Without an item there is no product id to query, so only a toast is shown.
        if (item == null) {
            showToast(R.string.list_load_end);
            return;
        }
        // The request is built on a new thread; the callbacks reach the views only through
        // refreshData and showNetError, which the subclass posts to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                // The id is sent as a string, so for example 7 becomes "7".
                params.addProperty("insure_pro_id", "" + item.insure_pro_id);
                long currentTime = StringUtils.getHttpTimeMillis();
                // The signature covers the token, the timestamp and the params JSON text, so
                // params must be complete before this line and the same currentTime must go into
                // the call.
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentTime, params.toString());
                subscription = mApp.getHttpBuilder().getService().insureQuery(params, currentTime, "/api/publics/insureQuery", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<BaseBean<InsuranceProduct>>() {
                            @Override
                            public void error(Throwable throwable) {
                                showNetError(throwable);
                                // Passing null clears mInsuranceProduct and leaves the logo and
                                // WebView untouched.
                                refreshData(null);
                            }

                            @Override
                            public void next(BaseBean<InsuranceProduct> result) {
                                // An unsuccessful reply is ignored, so mInsuranceProduct stays
                                // null after this first load.
                                if (result.isSuccess()) {
                                    refreshData(result.getData());
                                }
                            }
                        });
            }
        }).start();
    }

    void refreshData(InsuranceProduct data) {
        // The value is stored before the null check, so a failed load also clears the product.
        this.mInsuranceProduct = data;
        if (data == null)
            return;

        loadImage(iv_logo, data.logo);
        String htmlData = getHtmlData(data.body);
        // Using the host as base URL lets relative links and images in the body resolve against
        // the server.
        webView.loadDataWithBaseURL(mApp.getHost(), htmlData, "text/html", "utf-8", null);
    }

    void tv_agree_policy1() {
        // The flag is set and the text recoloured before launching, so later checks of the agree
        // box skip this screen.
        agree_policy1 = true;
        tv_agree_policy1.setTextColor(getResources().getColor(R.color.black0));
        // Opens the agreement text from info in the lockable web screen with lockMSec 5000, and
        // passes empty content when there is no product.
        ActivityWebLockable_.intent(this)
                .title(getString(R.string.title_insurance_agreement))
                .lockMSec(5000L)
                .content(mInsuranceProduct == null ? "" : mInsuranceProduct.info)
                .start();
    }

    void tv_agree_policy2() {
        // Same steps as tv_agree_policy1, but for the clause screen and the rule text.
        agree_policy2 = true;
        tv_agree_policy2.setTextColor(getResources().getColor(R.color.black0));
        ActivityWebLockable_.intent(this)
                .title(getString(R.string.title_insurance_clause))
                .lockMSec(5000L)
                .content(mInsuranceProduct == null ? "" : mInsuranceProduct.rule)
                .start();
    }

    /**
     * 立即领取
     */
    void btn_confirm() {
        // Confirm is only enabled while the agree box is checked, so reaching here means the box
        // is ticked.
        receiveInsurance(true);
    }

    /**
     * 保险领取
     *
     * @param isReceive 领取（true），放弃（false）
     */
    void receiveInsurance(boolean isReceive) {
        // Like initData, this builds and sends the request off the UI thread, and it expects item
        // to be set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                params.addProperty("insure_pro_id", "" + item.insure_pro_id);
                // Status 1 takes the product and -2 gives it up.
                params.addProperty("status", "" + (isReceive ? 1 : -2));
                long currentTime = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), currentTime, params.toString());
                subscription = mApp.getHttpBuilder().getService().changeInsure(params, currentTime, "/api/user/changeInsure", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<BaseBean<InsuranceOrder>>() {
                            @Override
                            public void error(Throwable throwable) {
                                showNetError(throwable);
                                // With null data receiveInsuranceResult returns at once, and on a
                                // network error the activity stays open.
                                receiveInsuranceResult(null, isReceive);
                            }

                            @Override
                            public void next(BaseBean<InsuranceOrder> result) {
                                if (result.isSuccess()) {
                                    receiveInsuranceResult(result.getData(), isReceive);
                                } else {
                                    showToast(result.getMessage());
                                }
                                // Finishes after every reply, successful or not; on failure the
                                // server message is shown first.
                                finish();
                            }
                        });

            }
        }).start();
    }

    void receiveInsuranceResult(InsuranceOrder data, boolean isReceive) {
        // A network error leaves no order, so nothing opens.
        if (data == null)
            return;

        // Giving up opens no further screen, and the caller's finish closes this one. Taking the
        // product copies the order's product id, its id and its url into a new summary and opens
        // the input screen marked as the first visit.
        if (isReceive) {
            InsuranceSummary insuranceSummary = new InsuranceSummary();
            insuranceSummary.insure_pro_id = data.insure_pro_id;
            insuranceSummary.insure_order_id = data.id;
            insuranceSummary.insure_order_url = data.url;
            ActivityInsuranceInput_.intent(this)
                    .data(insuranceSummary)
                    .isFirst(true)
                    .start();
        }
    }

    /**
     * 放弃领取
     */
    void btn_cancel() {
        // Cancel does not give up at once; the user must confirm in the dialog.
        showRefuseDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mDialog != null)
            mDialog.dismiss();
    }

    void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Confirm follows the box, so unchecking it disables confirm again.
        btn_confirm.setEnabled(isChecked);
        // For example, checking the box with neither screen viewed opens policy 1 and then policy
        // 2; with both already viewed, nothing opens.
        if (isChecked) {
            if (!agree_policy1) {
                tv_agree_policy1();
            }

            if (!agree_policy2) {
                tv_agree_policy2();
            }
        }

    }

    //Dialog 放弃领取
    private void showRefuseDialog() {
        // One dialog is reused, and a second Back or cancel while it is showing does nothing. The
        // content view is rebuilt each time it is shown.
        if (mDialog == null)
            mDialog = new Dialog(ActivityInsuranceReceive.this, R.style.Dialog);
        else if (mDialog.isShowing())
            return;

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_insurance, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // Without a product the text set in the layout stays.
        if (mInsuranceProduct != null)
            tvContent.setText(mInsuranceProduct.tips_give_up);

        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Closes the dialog and then sends the give-up request with status -2.
                receiveInsurance(false);
            }
        });
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Neither a touch outside nor Back closes the dialog; only its two buttons do.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        // Set after setContentView, so the dialog spans the full width and wraps its height.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it opens the give-up dialog and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showRefuseDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
