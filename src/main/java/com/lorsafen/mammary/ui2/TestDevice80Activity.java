/*
 * Connects to one thermometer described by the deviceBroadcast extra and shows its connection
 * state, sampled readings and firmware details. The operator scans the device SN from a QR code
 * and sets three pass/fail toggles. initAfterViews creates the DeviceManager for the left or right
 * side and starts the connection. onStatusChanged and onSamplingChanged refresh the views from
 * that manager, and refreshDeviceInfo caches the latest DeviceInfo. btn_commit checks the data and
 * the SN side, builds a TestInfo80 and sends it to the addDevice API on a new thread, and
 * onCommitFinish shows the server's answer.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.DeviceTest;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.renmenia.bluetooth.DeviceManager;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.model.DeviceInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class TestDevice80Activity extends BaseActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.tv_title)
    TextView tv_title;

    @ViewById(R.id.tv_status)
    TextView tv_status;

    @ViewById(R.id.tv_sampling_data)
    TextView tv_sampling_data;

    @ViewById(R.id.tv_device_info)
    TextView tv_device_info;

    @ViewById(R.id.tv_test_result)
    TextView tv_test_result;

    @ViewById(R.id.btn_commit)
    Button btn_commit;

    /**
     * Stays null when no broadcast extra was given; every use below checks for that.
     */
    DeviceManager mDeviceManager;

    @Extra
    DeviceBroadcast deviceBroadcast = null;

    @ViewById(R.id.tv_sn)
    TextView tv_sn;

    @ViewById
    TextView tv_new_device_name_value;

    @ViewById
    ToggleButton btn_is_blight_passed;

    @ViewById
    ToggleButton btn_is_switch_passed;

    @ViewById
    ToggleButton btn_is_appearance_passed;

    boolean isLeft = true;
    /**
     * Filled from the QR scan result; while it is empty, isDeviceInfoCompleted returns false and
     * nothing can be committed.
     */
    String deviceSN = "";

    public TestDevice80Activity() {
        super();
    }

    @AfterViews
    public void initAfterViews() {
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the device connection before leaving through the toolbar's navigation
                // button.
                if(mDeviceManager != null) {
                    mDeviceManager.reset();
                }
                finish();
            }
        });

        if(null == this.deviceBroadcast) {
            return;
        }

        // Only the exact name "Thermometer_L" counts as left; any other name, including null,
        // selects the right side.
        isLeft = "Thermometer_L".equals(this.deviceBroadcast.getName());

        // The context, state callback and MAC are set before startConnect so the connection uses
        // them from the start.
        mDeviceManager = new DeviceManager(isLeft, mApp.dbManager);
        mDeviceManager.setContext(this);
        mDeviceManager.setOnDeviceStateCallBack(mApp);
        mDeviceManager.setMac(this.deviceBroadcast.getAddress());
        mDeviceManager.startConnect(mApp.getTestDevice(), this.deviceBroadcast.getDeviceType());

        // All three checks start as passed; the operator switches off the ones that fail.
        btn_is_blight_passed.setChecked(true);
        btn_is_switch_passed.setChecked(true);
        btn_is_appearance_passed.setChecked(true);

        tv_title.setText(this.deviceBroadcast.getAddress());

        device_status_unbind = getResources().getText(R.string.no_device_bind).toString();
        device_status_scanning = getResources().getText(R.string.device_connect_state_finding).toString();
        device_status_disconnect = getResources().getText(R.string.device_connect_state_disconnect).toString();
        device_status_connecting = getResources().getText(R.string.device_connect_state_connecting).toString();
        device_status_connected = getResources().getText(R.string.device_connect_state_connected).toString();
        // The discovered and unobstructed states reuse the connecting and connected texts.
        device_status_discovered = getResources().getText(R.string.device_connect_state_connecting).toString();
        device_status_unobstructed = getResources().getText(R.string.device_connect_state_connected).toString();
        value_empty = getResources().getText(R.string.device_info_empty).toString();

        tv_status.setText(device_status_connecting);

        Log.e("【TestDevice80】", this.deviceBroadcast.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stay empty unless initAfterViews got past the broadcast check.
     */
    String device_status_unbind = "";
    String device_status_scanning = "";
    String device_status_disconnect = "";
    String device_status_connecting = "";
    String device_status_connected = "";
    String device_status_discovered = "";
    String device_status_unobstructed = "";
    String value_empty = "";

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device when the activity is destroyed, covering exits that do not go
        // through the toolbar.
        if(null != mDeviceManager) {
            mDeviceManager.reset();
        }
    }

    public void onStatusChanged(Intent intent) {
        refreshStatus(intent.getBooleanExtra("isLeft", true));
    }

    void refreshStatus(boolean isLeft) {
        try {
            if(null != mDeviceManager) {
                // The status text comes from the manager's current state, not from the intent; any
                // exception is caught and the text is left unchanged.
                tv_status.setText(mDeviceManager.getState().getDesc());
            }
        } catch (Exception e) {
        }
    }

    public void onSamplingChanged(Intent intent) {
        refreshDeviceInfo(intent.getBooleanExtra("isLeft", true));
    }

    /**
     * Replaced on each sampling refresh while a manager exists; read by isDeviceInfoCompleted and
     * by the TestInfo80 build in btn_commit.
     */
    DeviceInfo mDeviceInfo = null;

    void refreshDeviceInfo(boolean isLeft) {
        try {
            if(null != mDeviceManager) {
                mDeviceInfo = mDeviceManager.getDeviceInfo();
                tv_status.setText(mDeviceManager.getState().getDesc());
            }
            if(null == mDeviceInfo) {
                Log.e("【refreshDeviceInfo】", "deviceInfo == null");
                return;
            }
            // Two lines are built, body temperature and humidity, then room temperature and
            // battery; for example, a temperature of 36.5 and a humidity of 40 give "体温: 36.5℃
            // 湿度: 40%RH" on the first line.
            String temperature = "体温: " + mDeviceInfo.getTemperature() + "℃";
            String humidity = "湿度: " + mDeviceInfo.getHumidity() + "%RH";
            String env = "室温: " + mDeviceInfo.getEnvTemperature() + "℃";
            String battery = "电量: " + mDeviceInfo.getBattery() + "%";
            String sampling = temperature + "  " + humidity + "\n" + env + "  " + battery;

            tv_sampling_data.setText(sampling);

            String info = "设备名称: " + mDeviceInfo.getName() + "\n固件版本: " + mDeviceInfo.getFirmwareVersion() + "\n硬件版本: " + mDeviceInfo.getHardwareVersion() + "\n设备电量: " + mDeviceInfo.getBattery() + "%\n\n固件代号: " + mDeviceInfo.hard_id +"\n";
            tv_device_info.setText(info);
        } catch (Exception e) {
        }
    }

    @Click(R.id.btn_scan)
    void btn_scan() {
        if(hasCameraPermission()) {
            // Request code 888 starts the QR scanner; without camera permission the tap does
            // nothing.
            startActivityForResult((new Intent(this, CaptureActivity.class)), 888);
        }
    }

    @Click(R.id.btn_shutdown)
    void btn_shutdown() {
        // The three guards show the same hint for no manager, no state, or any state other than
        // CONNECTED.
        if(null == mDeviceManager) {
            showToast(R.string.device_disconnect_hint1);
            return;
        }
        if(null == mDeviceManager.getState()) {
            showToast(R.string.device_disconnect_hint1);
            return;
        }
        if(mDeviceManager.getState() != State.CONNECTED) {
            showToast(R.string.device_disconnect_hint1);
            return;
        }
        boolean close = mDeviceManager.shutdown();
        // The toast reports whether the manager's shutdown call returned true or false.
        showToast("关机" + (close ? "成功" : "失败！！！"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result sets the SN from the trimmed "data" extra, whatever the request
        // code.
        if(resultCode == RESULT_OK) {
            /**
             * 扫描获取二维码
             */
            deviceSN = data.getStringExtra("data").trim();
            tv_sn.setText(deviceSN);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a cached DeviceInfo, a scanned SN, and firmware and hardware versions that are neither
     * null nor empty.
     */
    private boolean isDeviceInfoCompleted () {
        if(null == mDeviceInfo) {
            return false;
        }
        if(TextUtils.isEmpty(deviceSN)) {
            return false;
        }
        if(TextUtils.isEmpty(mDeviceInfo.getFirmwareVersion())) {
            return false;
        }
        if(TextUtils.isEmpty(mDeviceInfo.getHardwareVersion())) {
            return false;
        }
        return true;
    }

    @Click(R.id.btn_commit)
    void btn_commit() {
        tv_test_result.setText("");
        // 1 for left and 0 for right; the same value is checked against the SN and passed to
        // TestInfo80.
        final int is_left = isLeft ? 1: 0;
        if(isDeviceInfoCompleted()) {
            // The fourth SN character must equal the side: "1" for left, "0" for right. For
            // example, "ABC1…" passes only for a left device. An SN shorter than 4 characters
            // is reported as a mismatch.
            if(deviceSN.length() >= 4 && deviceSN.substring(3, 4).equals(String.valueOf(is_left))) {
                final TestInfo80 info = TestInfo80.build(this.deviceBroadcast, mDeviceInfo, deviceSN, is_left, btn_is_blight_passed.isChecked(), btn_is_appearance_passed.isChecked(), btn_is_switch_passed.isChecked());

                // Disabled until onCommitFinish runs, so a second tap cannot start another upload.
                btn_commit.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        commitTestInfo(info);
                    }
                }).start();
            } else {
                showToast("设备名称与设备SN的左右信息不匹配！");
            }
        } else {
            showToast("提交失败：检测数据不完整！");
        }
    }

    /**
     * Synchronized on the activity, so two uploads never overlap; the signature comes from the
     * access token and the same timestamp sent in the request.
     */
    private synchronized void commitTestInfo(TestInfo80 info) {
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, "");

        // The request sends the fixed path "/api/service/addDevice", app id "100001" and version
        // "1.0", followed by every TestInfo80 field; the subscription is kept in the subscription
        // field.
        subscription = mApp.getHttpBuilder().getService()
                .addDevice("",
                        time,
                        "/api/service/addDevice",
                        "100001",
                        mApp.getTokenObject().getAccess_token(),
                        "1.0",
                        Constant.Lang,
                        sign,
                        info.mac,
                        info.bat,
                        info.lr,
                        info.device_id,
                        info.hard_ver,
                        info.soft_ver,
                        info.device_name,
                        info.bcst_count,
                        info.bcst_bytes,
                        info.rssi,
                        info.temperature,
                        info.humidity,
                        info.env_temp,
                        info.hard_id,
                        info.light_judge,
                        info.out_judge,
                        info.on_judge)
                .subscribe(new RxSubscriber<DeviceTest>() {
                    @Override
                    public void error(Throwable e) {
                        // On error, null first shows the generic server-failure text, and
                        // showNetError then reports the throwable.
                        onCommitFinish(null);
                        showNetError(e);
                    }

                    @Override
                    public void next(DeviceTest t) {
                        onCommitFinish(t);
                    }
                });
    }

    void onCommitFinish(DeviceTest t) {
        btn_commit.setEnabled(true);
        if(null != t) {
            String msg = t.getMsg();
            showToast(msg);
            tv_test_result.setText(msg);

            // A code of 0 shows the server message in green; any other code shows it in red.
            if(t.getCode() == 0) {
                tv_test_result.setTextColor(Color.GREEN);
            } else {
                tv_test_result.setTextColor(Color.RED);
            }
        } else {
            tv_test_result.setText("提交失败：服务器访问错误！");
            tv_test_result.setTextColor(Color.RED);
        }
    }
}
