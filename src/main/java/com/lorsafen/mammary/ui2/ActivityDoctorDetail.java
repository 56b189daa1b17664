/*
 * Shows one doctor's photo, name, address, phone and clinic schedule beside two consent check
 * boxes, and returns the doctor's id to the caller once both boxes are checked and confirm is
 * pressed. ActivityDoctorDetail_ fills the view fields and item, then calls onAfterViews, which
 * fills the screen and disables confirm. Every check change re-evaluates the button. Confirm sends
 * RESULT_OK with doctorId and isAgreed, while cancel finishes with no result set.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Doctor;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityDoctorDetail extends BaseActivity {

    Toolbar toolbar;

    TextView tvTitle;

    CircleImageView iv_photo;

    TextView tv_name;
    TextView tv_phone;
    TextView tv_daily_schedule;
    TextView tv_address;

    TextView tv_informed_consent;
    CheckBox cbx_agree_1;
    CheckBox cbx_agree_2;

    Button btn_confirm;

    WebView webView;

    /**
     * Doctor passed under the "item" extra; initView reads its fields without a null check, so the
     * screen must be started with one.
     */
    Doctor item;


    public static final String AMap_Format = "https://m.amap.com/navi/?dest=%s&destName=%s&hideRouteIcon=1&key=YOUR_AMAP_KEY";

    void onAfterViews() {
        initToolbar(toolbar);
        initView();
    }

    private void initView() {
        // Concatenating with "" turns a null shop text into the word "null" rather than passing
        // null to setText.
        tv_informed_consent.setText(mApp.shopInfo.consent_text+"");
        cbx_agree_1.setText(mApp.shopInfo.had_read+"");
        cbx_agree_2.setText(mApp.shopInfo.jielv_read+"");

        String photo = item.photo;
        // With no photo URL the image view keeps what its layout shows; otherwise a loading
        // placeholder appears and icon_alert replaces it if the load fails.
        if (!TextUtils.isEmpty(photo)) {
            Glide.with(context).load(photo)
                    .placeholder(R.drawable.ic_animated_vector_loading)//加载时显示的图片
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(iv_photo);
        }

        tv_name.setText(item.name);
        tv_address.setText(item.address);
        tv_phone.setText(item.phone);
        tv_daily_schedule.setText(item.clinic);

        initWebView();

        // Starts disabled because both boxes start unchecked; onCheckedChanged enables it later.
        btn_confirm.setEnabled(false);
    }

    private void initWebView() {
        webView.setOnLongClickListener(v -> true);//禁止长按事件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setDisplayZoomControls(true);

        webView.getSettings().setUseWideViewPort(true);//适应分辨率
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true); // 需要打开对DomStorage的支持
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link inside this same WebView and returns true so the link
                // is not handed to another app.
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
        };
        webView.setWebViewClient(webViewClient);
    }


    void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // Both check boxes share this handler, so toggling either one recomputes the state from
        // both; unchecking one disables the button again.
        btn_confirm.setEnabled(cbx_agree_1.isChecked()&&cbx_agree_2.isChecked());
    }


    void tv_informed_consent() {
        ActivityHelpArticle_.intent(this).title(mApp.shopInfo.consent_text).content(mApp.shopInfo.consent_doctor).start();
    }

    void btn_confirm() {
        Intent intent = new Intent();
        intent.putExtra("doctorId", item.id+"");
        // doctorId travels as a string, e.g. id 12 becomes "12"; isAgreed is true whenever the
        // button could be pressed, since it is enabled only with both boxes checked.
        intent.putExtra("isAgreed", cbx_agree_1.isChecked()&&cbx_agree_2.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }

    void btn_cancel() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    // The filter button does nothing on this screen.
    void iv_filter() {}
}
