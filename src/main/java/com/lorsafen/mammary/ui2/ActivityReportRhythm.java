/*
 * Shows a report web page, whose address arrives as a launch extra, inside a WebView, with toolbar
 * buttons to share that address or open the contact screen. Once the views are bound, the toolbar
 * is set up and the WebView is configured and loaded. A long press on an image checks the storage
 * permissions and then asks for confirmation. On confirmation, a worker thread downloads the image
 * into the public DCIM folder, registers it with the media store and reports the result in a
 * toast.
 */
package com.lorsafen.mammary.ui2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@EActivity(R.layout.activity_report_rhythm)
public class ActivityReportRhythm extends BaseActivity {
    /**
     * Filled from the launch intent before the views are bound, and used both to load the page and
     * to share it; it stays null if the intent has no such extra.
     */
    @Extra
    String reportURL;

    @ViewById
    Toolbar toolbar;
    @ViewById
    WebView webView;

    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        // Runs after the toolbar setup, so the page starts loading only once the views exist and
        // reportURL has been injected.
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Returning true would swallow every long press, but initView sets another listener right
        // after this call, and that one replaces this one.
        webView.setOnLongClickListener(v -> true);
        webView.getSettings().setJavaScriptEnabled(true); //设置WebView属性,能够执行Javascript脚本
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置放大缩小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // With a wide viewport and overview mode together, the page is laid out at its own width
        // and then zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView instead of going to another app;
                // returning true tells WebView the load has been handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Whether to proceed past the certificate error or cancel is left to
                // showOnReceivedSslError, which receives the handler.
                showOnReceivedSslError(handler);
            }

            //捕获网络加载错误（即使是404错误也会认为加载成功）
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        webView.loadUrl(reportURL);
    }

    private void initView() {
        initWebView();
        // Replaces the listener from initWebView; returning false lets the WebView carry on with
        // its own long-press handling after the image check.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onWebViewLongClick(v);
                return false;
            }
        });
    }

    @Click
    void ivShare() {
        shareByUrl(reportURL);
    }

    @Click
    void ivContactUs() {
        ActivityContactUs_.intent(this).start();
    }

    public boolean onWebViewLongClick(View view) { //长按保存图片
        // The hit test describes the element under the last touch; only plain images and linked
        // images go on to be saved.
        WebView.HitTestResult result = webView.getHitTestResult();
        int type = result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        //判断是否有权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code 668 comes back in the permission result callback. This press
            // returns false, so the user must long-press again after granting, and may go through
            // two rounds because read is checked before write.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 668);
            return false;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 668);
            return false;
        }

        showConfirmDialog(R.string.save_img_title, new OnShowConfirmListener() {
            @Override
            public void onConfirm() {
                // The download runs off the main thread, since network I/O there throws
                // NetworkOnMainThreadException; getExtra on the captured hit result gives the
                // image URL.
                new Thread(() -> {
                    String picUrl = result.getExtra();
                    url2bitmap(picUrl);
                }).start();
            }

            @Override
            public void onCancel() {
            }
        });
        return true;
    }

    /**
     * Only a 200 response saves anything, and any other status returns without a toast. A
     * malformed URL or an I/O failure ends in the catch block with a failure toast.
     */
    public void url2bitmap(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
            HttpURLConnection conn;

            conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == 200) {
                // A child path of "" resolves to the DCIM directory itself.
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "");
                if (!path.exists()) {
                    path.mkdir();
                }
                // The second check catches a failed mkdir, so nothing is written to a missing
                // folder.
                if (!path.exists()) {
                    runOnUiThread(() -> showToast(R.string.save_img_failed));
                    return;
                }
                // The file name is the last path segment, so a URL ending in /img/a.png saves
                // a.png. split drops trailing empty strings, so a URL ending in / uses the segment
                // before the slash. FileOutputStream overwrites any existing file with that name.
                String[] tempArr = urlStr.split("/");
                String fileName = tempArr[tempArr.length - 1];
                File targetFile = new File(path, fileName);
                InputStream inputStream = conn.getInputStream();
                if (null != inputStream) {
                    try (InputStream in = inputStream;
                         FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                        // Copies in chunks of up to 102,400 bytes until read returns -1.
                        byte[] data = new byte[1024 * 100];
                        int len;
                        while ((len = in.read(data)) != -1) {
                            outputStream.write(data, 0, len);
                        }
                        outputStream.flush();
                    }
                    // insertImage adds a copy to the media store, and the scan broadcast asks the
                    // scanner to index the DCIM file as well.
                    MediaStore.Images.Media.insertImage(getContentResolver(), targetFile.getPath(), fileName, null);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(targetFile));
                    ActivityReportRhythm.this.sendBroadcast(intent);
                    // This runs on the worker thread, so the toast is posted to the main thread.
                    runOnUiThread(() -> showToast(getString(R.string.save_img_succeed) + ":" + targetFile.getAbsolutePath()));
                } else {
                    runOnUiThread(() -> showToast(R.string.save_img_failed));
                }
            }
        } catch (Exception e) {
            runOnUiThread(() ->showToast(R.string.save_img_failed));
            e.printStackTrace();
        }
    }
}
