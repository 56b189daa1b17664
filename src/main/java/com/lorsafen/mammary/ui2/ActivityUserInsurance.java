/*
 * Shows an insurance order: onAfterViews sets up the toolbar, then configures the WebView, then
 * renders the data field. refreshData fills the name, ID, order number, date and two logos, hides
 * both panels, and picks the HTML to show from the order status. Every link tapped in the page,
 * and the order-link handler, opens through showWebBrowser.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.InsuranceOrder;

public class ActivityUserInsurance extends BaseActivity {
    ImageView iv_logo;
    ImageView iv_order_link;
    LinearLayout ll_insurance_info;
    LinearLayout ll_order_link;
    Toolbar toolbar;
    TextView tv_effective_date_val;
    TextView tv_insurance_orderid_val;
    TextView tv_user_idcard_val;
    TextView tv_user_name_val;
    WebView webView;
    /**
     * Stays null until set from outside; with null, refreshData returns early and the views keep
     * their layout defaults.
     */
    InsuranceOrder data = null;

    void onAfterViews() {
        initToolbar(this.toolbar);
        initView();
        initData();
    }

    private void initView() {
        // Swallow long clicks so the WebView shows no selection/context menu
        this.webView.setOnLongClickListener(view -> true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache policy.
        this.webView.getSettings().setCacheMode(-1);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with the wide viewport below, this zooms the page out so it fits the screen
        // width.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ActivityUserInsurance.this.showWebBrowser(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Leaves the choice to proceed or cancel to the base class's
                // showOnReceivedSslError.
                ActivityUserInsurance.this.showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    private void initData() {
        refreshData(this.data);
    }

    void refreshData(InsuranceOrder data) {
        if (data == null) {
            return;
        }
        String htmlData = "";
        loadImage(this.iv_logo, data.insure_pro_info.logo);
        this.tv_user_name_val.setText(data.name);
        this.tv_user_idcard_val.setText(data.id_no);
        this.tv_insurance_orderid_val.setText(data.confirm_insure_no);
        this.tv_effective_date_val.setText(data.confirm_valid_date);
        loadImage(this.iv_order_link, data.insure_pro_info.company_logo);
        // 8 is View.GONE; both panels start hidden, and only status 3 shows the info panel again,
        // while ll_order_link stays hidden in every branch.
        this.ll_insurance_info.setVisibility(8);
        this.ll_order_link.setVisibility(8);
        // Example: status 2 loads tips_uc_inauthor, while a status such as 0 falls through and
        // concatenates info, rule and body into one HTML string.
        if (this.data.status == -1) {
            htmlData = getHtmlData(data.insure_pro_info.tips_uc_refuse);
        } else if (this.data.status == 2) {
            htmlData = getHtmlData(data.insure_pro_info.tips_uc_inauthor);
        } else if (this.data.status == -2) {
            htmlData = getHtmlData(data.insure_pro_info.tips_uc_giveup);
        } else if (this.data.status == 3) {
            htmlData = getHtmlData(data.insure_pro_info.pay_process);
            this.ll_insurance_info.setVisibility(0);
        } else {
            htmlData = getHtmlData(data.insure_pro_info.info + data.insure_pro_info.rule + data.insure_pro_info.body);
        }
        // The app host is the base URL, so relative links and resources in the HTML resolve
        // against it.
        this.webView.loadDataWithBaseURL(this.mApp.getHost(), htmlData, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void ll_order_link() {
        String url = this.data.insure_pro_info.order_link;
        // A null or empty order_link shows the server-error toast instead of opening a browser.
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.sever_error);
        } else {
            showWebBrowser(url);
        }
    }
}
