package com.lorsafen.mammary.ui2;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

/**
 * Shows an HTML text (an agreement or clause) that must stay open for lockMSec milliseconds before
 * it can be left. While locked, the back arrow and the back key only show a hint, and progressBar
 * fills up with the elapsed time; when the time is up it is hidden and leaving works again.
 */
public class ActivityWebLockable extends BaseActivity {

    /**
     * How often the lock progress is redrawn.
     */
    private static final long LOCK_TICK_MSEC = 100L;

    Toolbar toolbar;
    TextView tv_title;
    WebView webView;
    ProgressBar progressBar;

    String title;
    String content;
    long lockMSec;

    boolean isLocked;
    private long lockStartMSec;
    private final Handler lockHandler = new Handler(Looper.getMainLooper());
    private final Runnable lockTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - lockStartMSec;
            if (elapsed >= lockMSec) {
                unlock();
            } else {
                progressBar.setProgress((int) elapsed);
                lockHandler.postDelayed(this, LOCK_TICK_MSEC);
            }
        }
    };

    void onAfterViews() {
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLocked) {
                    showToast(R.string.web_lock_hint);
                } else {
                    finish();
                }
            }
        });
        tv_title.setText(title);

        initWebView();
        String htmlData = getHtmlData(content == null ? "" : content);
        webView.loadDataWithBaseURL(mApp.getHost(), htmlData, "text/html", "utf-8", null);

        lock();
    }

    private void lock() {
        lockHandler.removeCallbacks(lockTick);
        if (lockMSec <= 0) {
            unlock();
            return;
        }
        isLocked = true;
        lockStartMSec = SystemClock.uptimeMillis();
        progressBar.setMax((int) Math.min(lockMSec, Integer.MAX_VALUE));
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        lockHandler.postDelayed(lockTick, LOCK_TICK_MSEC);
    }

    private void unlock() {
        isLocked = false;
        progressBar.setVisibility(View.GONE);
    }

    private void initWebView() {
        webView.setOnLongClickListener(v -> true);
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
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslError(handler);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, back is consumed and only shows the hint.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLocked) {
            showToast(R.string.web_lock_hint);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        lockHandler.removeCallbacks(lockTick);
        super.onDestroy();
    }
}
