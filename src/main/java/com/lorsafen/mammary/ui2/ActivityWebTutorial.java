/*
 * Shows two web pages in switchable panes, one opened from the shop's operate_video URL and the
 * other from its operate_book URL. The radio tabs toggle which pane is visible. Both WebViews
 * share one setup: zoom, JavaScript, DOM storage, in-view link navigation, and a language query
 * parameter added to the URL.
 */
package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.utils.Constant;

public class ActivityWebTutorial extends BaseActivity {
    Toolbar toolbar;

    TextView title;

    RadioGroup rg_tab;

    WebView wv_video;

    WebView wv_manual;

    String url;

    /**
     * Loads both panes at once, then checks the video tab; that check fires the tab listener,
     * which shows the video pane and hides the manual pane.
     */
    void onAfterViews() {
        initToolbar(toolbar);
        initWebView(wv_video, mApp.shopInfo.operate_video);
        initWebView(wv_manual, mApp.shopInfo.operate_book);
        rg_tab.check(R.id.rb_video);
    }

    /**
     * Called for both the newly checked and the unchecked button, so each tab change recolours two
     * buttons. Only the checked call switches pane visibility.
     */
    void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (button.getId() == R.id.rb_video) {
                wv_video.setVisibility(View.VISIBLE);
                wv_manual.setVisibility(View.GONE);
            } else if (button.getId() == R.id.rb_manual) {
                wv_manual.setVisibility(View.VISIBLE);
                wv_video.setVisibility(View.GONE);
            }
            button.setBackgroundColor(getResources().getColor(R.color.white1));
        }
        // This final colour decides the look: pink2 for the checked button and white1 for the
        // other.
        button.setBackgroundColor(getResources().getColor(isChecked? R.color.pink2: R.color.white1));
    }
    private void initWebView(WebView webView, String url) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's default long-press
                // behaviour never runs.
                return true;
            }
        });
        webView.getSettings().setBuiltInZoomControls(true); //设置支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);  //启用JS脚本
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // A plain WebChromeClient is set so that page features handled through the chrome client,
        // such as full-screen video, get default handling.
        webView.setWebChromeClient(new WebChromeClient());
        //Android5后，webview中混合的内容加载问题，若加载不显示的，解决如下：
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL decision is left to the base class, which receives the handler and must
                // call proceed or cancel on it.
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // The language parameter is appended after a literal "?", so the URL is assumed to carry
        // no query string of its own.
        webView.loadUrl(url+"?"+ Constant.getLangParamByURL());
    }

}
