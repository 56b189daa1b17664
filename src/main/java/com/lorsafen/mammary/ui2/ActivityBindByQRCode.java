/*
 * Binds a left or right device to the current user from a serial number that is either typed in or
 * read by the camera scanner. The bind handler checks the serial, whose fourth character selects
 * the side. queryDevice then looks the serial up on a worker thread and, when exactly one record
 * comes back, bindDevice sends it under that side's key. On success, the device and the returned
 * user info are cached in the application object. If a side is still unbound after a scan, the
 * user is offered another scan; otherwise the monitoring guide starts and this screen closes.
 */
package com.lorsafen.mammary.ui2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

public class ActivityBindByQRCode extends BaseActivity {
    @ViewById( R.id.toolbar)
    Toolbar
            toolbar;
    @ViewById(R.id.tv_bind_status_left_val)
    TextView tv_bind_status_left_val;
    @ViewById(R.id.tv_bind_status_right_val)
    TextView tv_bind_status_right_val;
    @ViewById(R.id.ll_scan_qrcode)
    LinearLayout
            ll_scan_qrcode;
    @ViewById(R.id.et_device_sn)
    EditText et_device_sn;
    @ViewById(R.id.btn_bind_device_sn)
    Button btn_bind_device_sn;

    /**
     * Ensures the system camera-permission dialog is shown at most once per instance; any later
     * denial only shows a toast.
     */
    boolean isCheckedPermission = false;
    /**
     * Set from the serial in btn_bind_device_sn; rescanConfirm reads it to pick the left or right
     * message.
     */
    boolean isLeftSide = true;
    /**
     * True only between a scan result and the next edit of the field, because the text watcher
     * clears it on every change.
     */
    boolean isScaned = false;


    @AfterViews
    void onAfterViews() {
        initView();
        refreshView();
    }

    private void initView() {
        initToolbar(toolbar);
        et_device_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isScaned = false;
                // The button is enabled whenever the field is non-empty; a whitespace-only entry
                // enables it but is trimmed and then fails the length check.
                btn_bind_device_sn.setEnabled(!TextUtils.isEmpty(et_device_sn.getText()));
            }
        });
    }

    void refreshView() {
        // An unbound side shows empty text; a bound side shows the on_device_bind string.
        tv_bind_status_left_val.setText(mApp.isLeftUnbind() ? "" : getString(R.string.on_device_bind));
        tv_bind_status_right_val.setText(mApp.isRightUnbind() ? "" : getString(R.string.on_device_bind));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Runs on every resume so the bind status reflects changes made elsewhere, and so a camera
        // permission that is still missing is reported each time.
        refreshView();
        checkPermission();
    }

    public synchronized void checkPermission() {
        int camera = checkSelfPermission(Manifest.permission.CAMERA);
        if (camera != PackageManager.PERMISSION_GRANTED) {
            // Example: on the first resume without permission, the system dialog opens; on a later
            // resume that is still denied, only the toast appears.
            if (isCheckedPermission) {
                showToast(R.string.no_progress_please_set);
            } else {
                isCheckedPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 666);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry shows a toast and returns early, which skips the super call at the end;
        // if every entry is granted, the code falls through to super.
        if (requestCode == 666) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.no_progress_please_set);
                    return;
                }
            }
        } else if (requestCode == 666) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 已经开启了权限
                    Intent cameraIntent = new Intent(ActivityBindByQRCode.this, CaptureActivity.class);
                    startActivityForResult(cameraIntent, 888);
                } else {
                    showToast(R.string.turn_on_permissions);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Click(R.id.btn_cancel)
    void btn_cancel() {
        finish();
    }

    @Click(R.id.ll_scan_qrcode)
    void scanQRCode() {
        // Opens the scanner only when hasCameraPermission() is true; otherwise the tap does
        // nothing.
        if (hasCameraPermission()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 888);
        }
    }

    void onOpenCameraResult(int resultCode, Intent data) {
        // A cancelled scan leaves the field and flags unchanged.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("data");
            et_device_sn.setText(result);
            et_device_sn.setSelection(et_device_sn.getText().length());
            // Set after setText because setText fires afterTextChanged, which clears the flag;
            // reversing the two lines would always leave it false.
            this.isScaned = true;
            btn_bind_device_sn();
        }
    }

    @Click(R.id.btn_bind_device_sn)
    void btn_bind_device_sn() {
        // Without a token this calls mApp.getToken() and drops the tap, so the user must tap
        // again.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        String deviceSN = et_device_sn.getText().toString().trim();
        // At least four characters are needed because index 3 is read next.
        if (deviceSN.length() < 4) {
            showToast(R.string.error_device_sn);
            return;
        }
        // Example: for "XYZ1AB" the character at index 3 is "1", so the left side is chosen;
        // "XYZ0AB" chooses the right side; any other character is rejected.
        String lr = deviceSN.substring(3, 4);
        if (!lr.equals("1") && !lr.equals("0")) {
            showToast(R.string.error_device_sn);
            return;
        }
        this.isLeftSide = (lr.equals("1"));

        queryDevice(deviceSN);
    }

    void queryDevice(final String deviceSN) {
        final boolean leftSide = isLeftSide;
        // Each call starts its own thread, so repeated taps run separate queries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject param = new JsonObject();
                param.addProperty("device_id", deviceSN);
                // isLeftSide is read when queryDevice is called, not when the thread runs.
                param.addProperty("lr", leftSide ? 1 : 0);
                long time = StringUtils.getHttpTimeMillis();
                // The signature covers the token, the timestamp and param.toString(), so param
                // must be complete before signing; the same order holds in bindDevice.
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, param.toString());
                mApp.getHttpBuilder().getService()
                        .queryDevice(param, time, "/api/device/queryDevice", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<BaseBean<ArrayList<TestInfo80>>>() {
                            @Override
                            public void error(Throwable ex) {
                                showNetError(ex);
                            }

                            @Override
                            public void next(BaseBean<ArrayList<TestInfo80>> beanBaseBean) {
                                if (beanBaseBean.isSuccess()) {
                                    // Exactly one record must come back; zero or several show the
                                    // serial error and re-run the permission check.
                                    if (beanBaseBean.getData() == null || beanBaseBean.getData().isEmpty() || beanBaseBean.getData().size() != 1) {
                                        showToast(R.string.error_device_sn);
                                        checkPermission();
                                        return;
                                    }
                                    // The MAC address passed on is taken from that single record.
                                    bindDevice(deviceSN, beanBaseBean.getData().get(0).mac);
                                } else {
                                    showToast(beanBaseBean.getMessage());
                                }
                            }
                        });
            }
        }).start();
    }


    private void bindDevice(final String deviceSN, final String macAddress) {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        // Reads the same index 3 as btn_bind_device_sn, so this agrees with isLeftSide for the
        // same serial.
        final boolean leftSide = deviceSN.startsWith("1", 3);
        JsonObject param = new JsonObject();
        // Example: "XYZ1AB" is sent as device_id_left, and "XYZ0AB" as device_id_right.
        param.addProperty(leftSide ? "device_id_left" : "device_id_right", deviceSN);
        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, param.toString());
        mApp.getHttpBuilder().getService()
                .bindDevice(param, time, "/api/device/bindDevice", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                    @Override
                    public void error(Throwable ex) {
                        showNetError(ex);
                    }

                    @Override
                    public void next(BaseBean<UserInfo> beanBaseBean) {
                        if (beanBaseBean.isSuccess()) {
                            showToast(beanBaseBean.getMessage());
                            mApp.cacheDeviceInfo(leftSide, deviceSN, macAddress);
                            // The server's user info replaces the cached copy, but the password
                            // held in the previous object is copied into it first.
                            String password = mApp.getUserInfo().getPassword();
                            beanBaseBean.getData().setPassword(password);
                            mApp.setUserInfo(beanBaseBean.getData());
                            // While either side stays unbound, a rescan is offered only if the
                            // serial came from a scan; after a typed serial the screen simply
                            // stays open.
                            if (mApp.isLeftUnbind() || mApp.isRightUnbind()) { // 继续绑定
                                if(isScaned) rescanConfirm();
                            } else { // 绑定完成
                                // With both sides bound, the guide is started from the main
                                // activity with request code 20, so its result goes there and not
                                // to this closing screen.
                                ActivityMonitoringGuide_.intent(mApp.getMainActivity()).startForResult(20);
                                finish();
                            }
                        } else {
                            showBindDeviceError(beanBaseBean);
                        }
                    }

                });
    }

    void showBindDeviceError(final BaseBean<UserInfo> resp) {
        try {
            // Only error code 3 with a non-null service-phone list opens the confirm dialog,
            // showing the message plus the phone; any other failure shows just the message.
            if (resp.getError() == 3 && resp.getData() != null && resp.getData().service_phone != null) {
                showConfirmDialog((resp.getMessage() + "\n" + resp.getData().getServicePhone()).trim(), 3, new OnShowConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The first listed number is dialled only when the list is non-empty; both
                        // buttons close the screen.
                        if (!resp.getData().service_phone.isEmpty()) {
                            toCallPhone(resp.getData().service_phone.get(0).phone.trim());
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            } else {
                showToast(resp.getMessage());
            }
        } catch (Exception e) {
            // Any exception raised while reading the response or showing the dialog is printed and
            // dropped, and the screen stays open.
            e.printStackTrace();
        }
    }

    void rescanConfirm() {
        // The message follows the side that was just bound; confirming reopens the scanner through
        // scanQRCode, while cancelling leaves the screen as it is.
        showConfirmDialog(isLeftSide ? getString(R.string.notice_rescan_confirm_left) : getString(R.string.notice_rescan_confirm_right), 3, new OnShowConfirmListener() {
            @Override
            public void onConfirm() {
                scanQRCode();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
