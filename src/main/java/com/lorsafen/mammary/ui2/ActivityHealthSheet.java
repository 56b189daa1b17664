/*
 * Shows the page at url in a WebView with JavaScript enabled and pinch zoom but no on-screen zoom
 * buttons. Page scripts can close the screen by calling android.webappcall through the Js2Android
 * bridge. If url is empty when the views are ready, only an error toast is shown.
 */
package com.lorsafen.mammary.ui2;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

public class ActivityHealthSheet extends BaseActivity {
    Toolbar toolbar;
    WebView webView;

    /**
     * Read once in initView; nothing in this class assigns it, so it must be set before
     * onAfterViews runs.
     */
    String url;

    void onAfterViews() {
        initToolbar(toolbar);

        initView();
        initData();

    }

    private void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returning true consumes every long click, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(view -> true);
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持缩放，默认为true。
        webView.getSettings().setSupportZoom(true);
        //设置内置的缩放控件。
        //若为false，则该WebView不可缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置此属性，可任意比例缩放。
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Exposed to page scripts as window.android; of Js2Android's methods, only webappcall
        // carries @JavascriptInterface and can be called from the page.
        webView.addJavascriptInterface(new Js2Android(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("", "url:" + url);
                // Returning false lets the WebView load every link itself, so no link is handed to
                // another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The choice to proceed or cancel is left to the inherited showOnReceivedSslError,
                // which receives the handler.
                showOnReceivedSslError(handler);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            showToast(R.string.sever_error);
        }
    }

    private void initData() {

    }

    public class Js2Android {
        private Context context;

        public Js2Android(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void webappcall(String params) {
            // Called on a WebView background thread; params is only logged, and any call closes
            // the screen.
            Log.i("webappcall", "close.params: " + params);
            finish();
        }


    }

}
