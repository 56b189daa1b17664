/*
 * Splash screen that shows a progress bar while it gets a token, checks the app version and tries
 * a silent login. Callbacks only set route. A 10 ms timer advances the bar, and each time it
 * reaches 100, checkRoute either acts on route or restarts the sweep if route is still null. A
 * successful token leads to updateApp, which either shows the upgrade dialog or goes on to
 * checkLocalUserInfo and silentLogin with the saved credentials. The download path fetches a
 * package, checks that its signature matches the installed app, and hands it to the installer.
 */
package com.lorsafen.mammary.ui2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.CountryCode;
import com.lorsafen.mammary.bean.TokenObject;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.TokenListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@SuppressLint("Registered")
@EActivity(R.layout.activity_welcome)
public class ActivityWelcome extends BaseActivity implements TokenListener {

    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;
    @ViewById(R.id.iv_bg)
    ImageView ivBg;
    @ViewById(R.id.tv_version_val)
    TextView tv_version_val;
    @ViewById(R.id.iv_partner_logo)
    ImageView ivPartnerLogo;
    @ViewById(R.id.tv_copyright)
    TextView tvCopyRight;

    /**
     * Created by startTimer and cancelled in checkRoute once a route is chosen.
     */
    Timer timer;
    TimerTask timerTask;
    Handler handler = new Handler();
    /**
     * Holds the Class of the next screen. Null means no decision yet. It is written by the login,
     * token and saved-account callbacks and read only by checkRoute.
     */
    Object route = null;
    CountryCode countryCode = null;

    /**
     * Advanced by the timer ticks and reset by checkRoute; both run on the main thread through
     * runOnUiThread.
     */
    int progress = 0;
    /**
     * Tick interval in milliseconds: 100 ticks of 10 ms make one sweep of the bar of about one
     * second.
     */
    private static final int period = 10;

    private Dialog dialog;
    private TextView descTv;

    @AfterViews
    void onAfterViews() {
        // Registered before getToken is called in initView, so the token result reaches
        // onTokenListener.
        mApp.setTokenListener(this);
        initView();
    }

    private void initView() {
        tv_version_val.setText(getVersion());
        countryCode = buildCountryCode();
        String idCode = mApp.shopInfo.idCode;
        Log.e(TAG, "idCode:" + idCode + " name:" + countryCode.name + " code:" + countryCode.code);
        // The background image is loaded only when the shop has an idCode.
        if (!TextUtils.isEmpty(idCode)) {
            Glide.with(this)
                    .load(mApp.shopInfo.begin_image)
                    .placeholder(R.drawable.ic_animated_vector_loading)
                    .error(R.drawable.icon_alert)
                    .fitCenter()
                    .into(ivBg);
        }
        if (countryCode.code.equals("+86"))
            tvCopyRight.setText(R.string.copyright_cn);
        else
            tvCopyRight.setText(R.string.copyright_other);

        // The HTTP client is rebuilt before the token request. The timer starts last, so the bar
        // runs while the token callback is pending.
        mApp.rebuildHttp();
        mApp.getToken();
        startTimer();
    }

    private void silentLogin(String name, String pwd, String prefix, String idCode) {
        // Without a token, a new one is requested instead. Its success leads back here through
        // onTokenListener, updateApp and checkLocalUserInfo.
        if (mApp.getTokenObject() == null) {
            mApp.setTokenListener(this);
            mApp.getToken();
            return;
        }
        JsonObject rBody = new JsonObject();
        rBody.addProperty("user_name", name);
        rBody.addProperty("user_password", pwd);
        rBody.addProperty("user_prefix", prefix);
        rBody.addProperty("time_zone", mApp.getTimeZone());

        // The signature covers the token, this timestamp and rBody.toString(), so the body must
        // not change after signing.
        long ts = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), ts, rBody.toString());
        mApp.getHttpBuilder().getService().login(rBody, "/api/publics/login", ts, "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .compose(new RxTransformer<UserInfo>())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void error(Throwable throwable) {
                        showNetError(throwable);
                        // A network error routes to the login screen on the next full bar.
                        route = ActivityLogin_.class;
                    }
                    @Override
                    public void next(UserInfo userInfo) {
                        if (userInfo == null) {
                            route = ActivityLogin_.class;
                            return;
                        }
                        // The password used for this login is stored on the returned user info
                        // before it goes to the app.
                        userInfo.setPassword(pwd);
                        mApp.setUserInfo(userInfo);
                        if (userInfo.isInfoNotComplete())
                            route = ActivityMain_.class;
                        else
                            route = ActivityMain_.class;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the activity. Queued handler posts are
        // removed so pending download callbacks do not touch views after destroy.
        if (dialog != null)
            dialog.dismiss();
        mApp.setTokenListener(null);
        handler.removeCallbacksAndMessages(null);
        Kit.stopTimer(timer);
    }

    private void startTimer() {
        // A restart drops the old references and puts progress back to 0 before a new timer is
        // made.
        if (timer != null) {
            timer = null;
            timerTask = null;
            progress = 0;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the progress update and checkRoute
                // are moved to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress++;
                        progressBar.setProgress(progress);
                        // On each tick at or above 100, checkRoute either resets progress to 0,
                        // which starts another one-second sweep, or acts on the route.
                        if (progress >= 100) {
                            checkRoute();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, period);
    }

    synchronized void checkRoute() {
        if (route == null) {
            progress = 0;
        } else {
            try {
                // Stops further ticks once a route is chosen; failures while cancelling are
                // ignored.
                timer.purge();
                timerTask.cancel();
                timer = null;
            } catch (Exception e) {}
            // route is cleared through onActivityChange before acting, so a later tick cannot act
            // on the same route twice.
            if (route.equals(ActivityMain_.class)) {
                onActivityChange();
                updateShopInfo2Main(mApp.getUserInfo().org_code);
            } else if (route.equals(ActivityLogin_.class)) {
                onActivityChange();
                updateShopInfo2Login(mApp.shopInfo.idCode);
            } else if (route.equals(ActivityUserInfo_.class)) {
                onActivityChange();
                // Only this branch starts the next screen directly and finishes the splash.
                ActivityUserInfo_.intent(context).start();
                finish();
            }
        }
    }

    private void onActivityChange() {
        route = null;
    }

    @Override
    public void onTokenListener(TokenObject tokenObject, boolean isSucceed) {
        if (isSucceed)
            updateApp();
        else {
            route = ActivityLogin_.class;
            showToast(R.string.net_error);
        }
    }

    /**
     * 检查软件版本
     */
    private void updateApp() {
        // Without app info from the server, the version check is skipped.
        if (mApp.getAppInfo() == null) {
            checkLocalUserInfo();
        }
        else {
            try {
                // A positive result opens the upgrade dialog. Any exception during the comparison
                // falls back to the saved-account check.
                int sub = StringUtils.compareVersion(mApp.getAppInfo().android_ver, getVersion());
                Log.e("checkAppVersion", "sub:"+sub);
                if (sub > 0) {
                    //需要更新
                    showAppUpgradeDialog();
                }
                else {
                    checkLocalUserInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
                checkLocalUserInfo();
            }
        }
    }

    /**
     * 检查本地保存的账号信息进行静默登录
     */
    void checkLocalUserInfo() {
        String username = myPrefs.account().get();
        String pwd = myPrefs.password().get();
        // Both the account and the password must be non-empty; otherwise route is set to login.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
            String idCode = mApp.shopInfo.idCode;
            // substring(1) drops the first character of the code, e.g. "+44" becomes "44".
            silentLogin(username, pwd, countryCode.code.substring(1), idCode);
        } else {
            route = ActivityLogin_.class;
        }
    }

    /**
     * 应用程序更新界面
     */
    private void showAppUpgradeDialog() {
        // Kept in a field because the download callbacks and onDestroy dismiss it too.
        dialog = new Dialog(this, R.style.Dialog);
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_app_version, null);
        ProgressBar progressBar = dialogView.findViewById(R.id.dialog_update_app_version_progress_bar);
        // Kept in a field so the download callbacks can write progress and result text into it.
        descTv = dialogView.findViewById(R.id.dialog_update_app_version_desc_tv);
        TextView titleTv = dialogView.findViewById(R.id.dialog_update_app_version_title_tv);

        Button cancelBt = dialogView.findViewById(R.id.dialog_update_app_version_cancel_bt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When the server marks the update as forced, declining closes the splash;
                // otherwise startup continues with the saved-account check.
                if (mApp.getAppInfo().force_update_android) {
                    showToast(R.string.update_app_content_desc);
                    finish();
                }else{
                    checkLocalUserInfo();
                }
            }
        });

        Button ensureBt = dialogView.findViewById(R.id.dialog_update_app_version_confirm_bt);
        ensureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming opens the download page and finishes the splash without setting a
                // route.
                showAppUpgradeView();
                finish();
            }
        });

        dialog.setContentView(dialogView);
        // Back presses and outside touches cannot close it, so only the two buttons leave the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示应用程序更新界面
     */
    private void showAppUpgradeView() {
        String countryCodeStr = myPrefs.countryCode().get();
        String appUrl;
        // An empty stored country code or "86" uses the download page built from the shop's
        // idCode, with a fixed fallback id when that is empty. Any other code uses the store page.
        if (TextUtils.isEmpty(countryCodeStr) || countryCodeStr.equals("86")) {
            String idCode = mApp.shopInfo.idCode;
            appUrl = String.format("https://app-download.example/%s-download/", TextUtils.isEmpty(idCode) ? "8888" : idCode);
        } else {
            appUrl = "https://play.google.com/store/apps/details?id=com.lorsafen.mammary";
        }
        showWebBrowser(appUrl);
    }

    /**
     * 下载app
     */
    private void download() {
        // Falls back to the external cache directory when the files directory does not exist.
        File file = getExternalFilesDir("");
        if (!file.exists()) {
            file = getExternalCacheDir();
        }
        download(mApp.getAppInfo().android_update_url, file, "app.apk");
    }

    /**
     * @param url          下载的url
     * @param destFileDir  下载到本地的路径
     * @param destFileName 下载到本地的文件名称
     */
    public void download(String url, final File destFileDir, final String destFileName) {
        // The call is enqueued, so its callbacks run on an OkHttp thread, and every UI change is
        // posted through handler.
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handler.post(() -> {
                    dialog.dismiss();
                    descTv.setText(R.string.update_failed);
                    showToast(R.string.update_failed);
                    finish();
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                byte[] buf = new byte[2048];
                File file = new File(destFileDir, destFileName);
                // Any earlier file with the same name is deleted and recreated, so each download
                // starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                InputStream is = null;
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far: 512000 of 1024000 bytes gives 50. A
                        // fresh final local is captured for each chunk's post.
                        final int progress = (int) (sum * 1.0f / total * 1.0f * 100);
                        handler.post(() -> descTv.setText(String.format(getString(R.string.update_download_progress), progress) + "%"));
                    }
                    fos.flush();
                    // The downloaded package is installed only if its signer matches this app;
                    // otherwise it is deleted and the splash closes with a failure toast.
                    if (!isSignedLikeThisApp(file)) {
                        file.delete();
                        handler.post(() -> {
                            dialog.dismiss();
                            descTv.setText(R.string.update_failed);
                            showToast(R.string.update_failed);
                            finish();
                        });
                        return;
                    }
                    handler.post(() -> {
                        dialog.dismiss();
                        descTv.setText(R.string.update_download_succeed);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 24, the file is shared through the FileProvider content URI
                        // with read permission; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                            //参数1 上下文, 参数2 在AndroidManifest中的authorities, 参数3 共享的文件
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(mApp, "com.lorsafen.mammary.provider", file);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        startActivity(intent);
                        finish();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        dialog.dismiss();
                        descTv.setText(R.string.update_failed);
                        showToast(R.string.update_failed);
                        finish();
                    });
                } finally {
                    // Each stream is closed on its own so that a failure closing one still closes
                    // the other; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the archive can be parsed, has signatures, declares this app's
     * package name, and its signatures equal the installed ones. Any exception gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares element by element in order, so both the count and the order
            // of signatures must match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
