/*
 * Shows the end-of-monitoring screen for a left and right device pair. It redraws a step guide
 * from the two connection states and the Bluetooth state, shows upload progress for each side, and
 * enables the shutdown button only once both sides report 100 percent while connected. Start-up,
 * resume, status and sampling broadcasts, and the return from Bluetooth settings all trigger a
 * redraw. Confirming shutdown sends an end-report request off the main thread. If it succeeds with
 * both sides still connected, the devices are told to shut down, the link is dropped a second
 * later and the screen closes with result code 2.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.enums.State;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 监测结束页面
 * 上传数据等待中
 * 允许断开长链接
 * 允许关机
 */
@EActivity
public class ActivityMonitoringEnd extends BaseActivity {
    @ViewById
    ImageView iv_step2_left_connect_status;
    @ViewById
    ImageView iv_step2_right_connect_status;
    @ViewById
    TextView tv_step3_id;
    @ViewById
    TextView tv_step2_hint;
    @ViewById
    TextView tv_upload_progress_left;
    @ViewById
    TextView tv_upload_progress_right;
    @ViewById
    Button btn_shutdown_device;
    @ViewById
    LinearLayout ll_step2;
    @ViewById
    LinearLayout ll_step1;
    @ViewById
    ImageView iv_step2_connect_status_hint;
    @ViewById
    RelativeLayout rl_step1_success_hint;
    @ViewById
    LinearLayout ll_step1_failed_hint;
    @ViewById
    ProgressBar pb_upload_progress_left;
    @ViewById
    ProgressBar pb_upload_progress_right;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView tvTitle;

    /**
     * Both bars start at zero and refreshView then draws the real state, so this must run only
     * after the views are bound.
     */
    @AfterViews
    void onAfterViews() {
        initToolbar(toolbar);
        pb_upload_progress_left.setProgress(0);
        pb_upload_progress_right.setProgress(0);
        refreshView();
    }

    /**
     * Has two layouts. With both sides connected it shows the success guide and progress.
     * Otherwise it shows the Bluetooth step and the reconnect guide and locks shutdown.
     */
    @UiThread
    void refreshView() {
        //是否检查两个设备状态
        if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            //都是连接情况
            ll_step1.setVisibility(View.GONE);
            ll_step2.setVisibility(View.GONE);
            tv_step3_id.setVisibility(View.GONE);
            rl_step1_success_hint.setVisibility(View.VISIBLE);
            ll_step1_failed_hint.setVisibility(View.INVISIBLE);
            iv_step2_connect_status_hint.setImageResource(R.drawable.instruction_step3);
            iv_step2_left_connect_status.setImageResource(R.drawable.icon_success);
            iv_step2_right_connect_status.setImageResource(R.drawable.icon_success);
            tv_step2_hint.setText(R.string.monitoring_guide_step2_hint);

            // Once the button is enabled, progress is no longer redrawn; the button stays enabled
            // until a side disconnects and the else branch disables it.
            if (btn_shutdown_device.isEnabled()) {
                return;
            }
            // The percents are read now but drawn two seconds later, because refreshPercent is
            // delayed.
            refreshPercent(mApp.getLeftPercent(), mApp.getRightPercent());

        } else {
            //有一个不在连接情况下
            //连接蓝牙，蓝牙已经打开了
            if (isBluetoothEnable()) {
                rl_step1_success_hint.setVisibility(View.VISIBLE);
                ll_step1_failed_hint.setVisibility(View.INVISIBLE);
                ll_step1.setVisibility(View.GONE);
            } else {
                //蓝牙没打开
                rl_step1_success_hint.setVisibility(View.INVISIBLE);
                ll_step1_failed_hint.setVisibility(View.VISIBLE);
                ll_step1.setVisibility(View.VISIBLE);
            }

            // Each side gets its own icon, so a left-connected, right-disconnected pair shows
            // success on the left and failed on the right.
            iv_step2_left_connect_status.setImageResource(mApp.getLDeviceState() == State.CONNECTED ? R.drawable.icon_success : R.drawable.icon_failed);
            iv_step2_right_connect_status.setImageResource(mApp.getRDeviceState() == State.CONNECTED ? R.drawable.icon_success : R.drawable.icon_failed);
            iv_step2_connect_status_hint.setImageResource(R.drawable.instruction_1);
            ll_step2.setVisibility(View.VISIBLE);
            tv_step3_id.setVisibility(View.VISIBLE);
            tv_step2_hint.setText(R.string.monitoring_guide_step2_failed_hint);
            // After this, shutdown is allowed again only when refreshPercent sees both sides at
            // 100 and both connected.
            btn_shutdown_device.setEnabled(false);
        }
    }

    /**
     * A percent of zero or less leaves that side's text and bar unchanged. Example: left 100 and
     * right 80 keeps the button disabled, while left 100 and right 100 with both sides connected
     * enables it.
     */
    @UiThread(delay = 2000)
    void refreshPercent(int lPercent, int rPercent) {
        if (lPercent > 0) {
            tv_upload_progress_left.setText(getString(R.string.left_device) + " " + lPercent + "%");
            pb_upload_progress_left.setProgress(lPercent);
        }
        if (rPercent > 0) {
            tv_upload_progress_right.setText(getString(R.string.right_device) + " " + rPercent + "%");
            pb_upload_progress_right.setProgress(rPercent);
        }
        if (lPercent >= 100 && rPercent >= 100 && mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            btn_shutdown_device.setEnabled(true);
        } else {
            btn_shutdown_device.setEnabled(false);
        }
    }

    /**
     * 检查连接
     */
    private void checkConnect() {
        // Reconnects only when both device addresses are stored and at least one side is
        // connectable; if either address is empty, nothing happens.
        if (!TextUtils.isEmpty(mApp.getUserInfo().getMac_l()) && !TextUtils.isEmpty(mApp.getUserInfo().getMac_r()) && (mApp.isConnectableLeft() || mApp.isConnectableRight())) {
            mApp.connectDevice();
        }
    }

    /**
     * Any status broadcast redraws the whole screen from the app's current states.
     */
    @Receiver(actions = "com.lorsafen.mammary.action.StatusChanged")
    public void onStatusChanged(Intent intent) {
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }

    /**
     * Sampling broadcasts also redraw the whole screen, which is one way the bars pick up new
     * percents from the app.
     */
    @Receiver(actions = "com.lorsafen.mammary.action.SamplingChanged")
    public void onSamplingChanged(Intent intent) {
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }

    /**
     * Confirm ends the report; cancel closes the screen with result code 2 without ending it.
     */
    @Click
    void btn_shutdown_device() {
        showConfirmDialog(R.string.monitoring_end_shutdown_confirm, new OnShowConfirmListener() {
            @Override
            public void onConfirm() {
                endMonitoring();
            }

            @Override
            public void onCancel() {
                setResult(2);
                finish();
            }
        });

    }

    /**
     * With no token, this requests one and returns without sending anything, so the user must
     * press shutdown again. The signature covers the access token, the request time and the exact
     * JSON body string, so the body must not change after signing.
     */
    @Background
    void endMonitoring() {
        // Token过期判断
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskid", mApp.getTaskId());
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, jsonObject.toString());
        subscription = mApp.getHttpBuilder().getService().endMonitoring(jsonObject, time, "/api/report/end_report", "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign).subscribe(new RxSubscriber<BaseBean<Report>>() {
            @Override
            public void error(Throwable e) {
                showNetError(e);
            }

            @Override
            public void next(BaseBean<Report> tBaseBean) {
                // The server message is shown whether or not the request succeeded; on failure
                // nothing else changes and the button stays enabled.
                showToast(tBaseBean.getMessage());
                if (tBaseBean.isSuccess()) {
                    // A side may drop while the request is in flight; in that case the screen
                    // falls back to the reconnect guide instead of shutting down.
                    if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                        mApp.shutdownDevice();
                        disconnectAndFinish();
                    } else {
                        refreshView();
                    }
                }
            }
        });
    }

    /**
     * Runs one second after the call, so the shutdown command sent just before it has that long
     * before the link is dropped.
     */
    @UiThread(delay = 1000)
    void disconnectAndFinish() {
        mApp.disconnectDevice();
        setResult(2);
        finish();
    }

    //===============蓝牙=========================
    @Click
    void btn_open_bt() {
        // Opens the system Bluetooth settings under request code 30; if no screen can handle the
        // intent, the exception is printed and the tap does nothing.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnActivityResult(30)
    void onOpenBluetoothResult(int resultCode, Intent data) {
        // The result code is not checked; coming back from settings simply redraws with the
        // current Bluetooth state.
        refreshView();
    }

    /**
     * onResume时检测
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Redraws before trying to reconnect, which also catches broadcasts missed while the
        // screen was stopped.
        refreshView();
        checkConnect();//检查是否连接，重连
    }
}
