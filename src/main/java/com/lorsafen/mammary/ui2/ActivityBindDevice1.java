/*
 * Lets the user bind a device serial to the left or right side, either typed into et_device_sn or
 * read back from CaptureActivity. btnConfirm checks for a token and validates the serial's fourth
 * character against the side. queryDevice then asks /api/device/queryDevice on a new thread for
 * the matching MAC addresses. One match goes on to bindDevice, which stores the returned user and
 * finishes. Several matches, or none when the serial came from a scan, are only cached through
 * mApp.cacheDeviceInfo before finishing, with isScaned (set after a scan and cleared by any edit)
 * deciding the no-match case.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;

import java.util.ArrayList;

public class ActivityBindDevice1 extends BaseActivity {
    /**
     * Only runs initView, so the views must already be bound because initView dereferences them.
     */
    void onAfterViews() {
        initView();
    }
    //是否是左乳
    boolean isLeftSide = true;
    //是否扫描到的sn code
    boolean isScaned = false;
    Toolbar toolbar;
    TextView title;
    EditText et_device_sn;
    Button btnConfirm;
    ImageView ivHint1;

    /**
     * The title and hint image are picked from isLeftSide once, so the side must be set before
     * this runs.
     */
    private void initView() {
        initToolbar(toolbar);
        title.setText(isLeftSide ? R.string.title_bind_device_left : R.string.title_bind_device_right);
        ivHint1.setImageResource(isLeftSide ? R.drawable.connectpage_left : R.drawable.connectpage_right);
        et_device_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the flag, including the setText after a scan, which is why
                // onActivityResult sets it back to true only after its setText.
                isScaned = false;
                // Confirm stays enabled only while the field is non-empty; whitespace-only text
                // still enables it and is rejected later by the length check after trim.
                btnConfirm.setEnabled(!TextUtils.isEmpty(et_device_sn.getText()));
            }
        });
    }

    /**
     * The scanner opens with request 888 only when hasCameraPermission returns true; otherwise the
     * launch happens in onRequestPermissionsResult once request 666 is granted.
     */
    void scanQRCode() {
        if (hasCameraPermission()) {
            startActivityForResult(new Intent(this, CaptureActivity.class), 888);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the "data" extra as the serial, moves the cursor to its end, marks it as scanned
        // and confirms at once without a button press.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("data");
            et_device_sn.setText(result);
            et_device_sn.setSelection(et_device_sn.getText().length());
            isScaned = true;
            btnConfirm();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void btnConfirm() {
        // Without a token this only starts a token fetch and returns, so confirmation has to be
        // triggered again afterwards.
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        String SN = et_device_sn.getText().toString().trim();
        if (SN.length() < 4) {
            showToast(R.string.error_device_sn);
            return;
        }
        // For example, "AB31XYZ" has "1" at index 3 and is accepted only for the left side, while
        // a "0" there is accepted only for the right. Fewer than 4 characters, or any other fourth
        // character, shows error_device_sn.
        String sideFlag = SN.substring(3, 4);
        if (!sideFlag.equals("1") && !sideFlag.equals("0")) {
            showToast(R.string.error_device_sn);
            return;
        }
        if ((sideFlag.equals("1") && !isLeftSide) || (sideFlag.equals("0") && isLeftSide)) {
            showToast(R.string.error_device_sn);
            return;
        }

        queryDevice(SN);
    }

    void queryDevice(final String deviceSN) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("device_id", deviceSN);
                // lr is 1 for the left side and 0 for the right.
                body.addProperty("lr", isLeftSide ? 1 : 0);
                long httpTime = StringUtils.getHttpTimeMillis();
                // The signature covers the token, httpTime and the exact body JSON, so the body
                // must be complete before signing and the same httpTime must be sent with it.
                String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTime, body.toString());
                mApp.getHttpBuilder().getService().queryDevice(body, httpTime, "/api/device/queryDevice",
                        "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                        .subscribe(new RxSubscriber<BaseBean<ArrayList<TestInfo80>>>() {
                            @Override
                            public void error(Throwable e) {
                                showNetError(e);
                            }

                            @Override
                            public void next(BaseBean<ArrayList<TestInfo80>> bean) {
                                if (bean.isSuccess()) {
                                    //查询成功
                                    String mac = "";
                                    if (bean.getData() != null && !bean.getData().isEmpty()) {
                                        // One device gives its bare MAC. Several are joined, each
                                        // followed by a comma, so m1 and m2 give "m1,m2,".
                                        if (bean.getData().size() == 1) {
                                            mac = bean.getData().get(0).mac;
                                        } else {
                                            //多个mac以逗号拼接
                                            for (TestInfo80 testInfo80 : bean.getData()) {
                                                mac += testInfo80.mac + ",";
                                            }
                                        }
                                        //缓存左右乳的序列号和mac
                                        mApp.cacheDeviceInfo(isLeftSide, deviceSN, mac);
                                        // Only a single match is bound on the server; with several
                                        // matches the joined MACs are cached and the screen closes
                                        // without binding.
                                        if (bean.getData().size() == 1) {
                                            bindDevice(deviceSN, mac);
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        // With no match, a scanned serial is still cached with an
                                        // empty MAC, while a typed one is rejected.
                                        if (isScaned) {
                                            //没有查到设备,但是扫描到了sn
                                            mApp.cacheDeviceInfo(isLeftSide, deviceSN, "");
                                            finish();
                                        } else {
                                            showToast(R.string.error_device_sn);
                                        }
                                    }
                                } else {
                                    //查询失败
                                    showToast(bean.getMessage());
                                }
                            }
                        });
            }
        }).start();

    }

    /**
     * 绑定设备
     */
    private void bindDevice(final String deviceSN, final String mac) {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        JsonObject body = new JsonObject();
        // The body key depends on the side: device_id_left or device_id_right.
        body.addProperty(isLeftSide ? "device_id_left" : "device_id_right", deviceSN);
        long httpTime = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), httpTime, body.toString());
        mApp.getHttpBuilder().getService().bindDevice(body, httpTime, "/api/device/bindDevice",
                "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                    @Override
                    public void error(Throwable e) {
                        showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<UserInfo> bean) {
                        if (bean.isSuccess()) {
                            showToast(R.string.bind_succeed);
                            mApp.cacheDeviceInfo(isLeftSide, deviceSN, mac);
                            //更新USER
                            bean.getData().setPassword(mApp.getUserInfo().getPassword());
                            mApp.setUserInfo(bean.getData());
                            finish();
                        } else {
                            showToast(bean.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 666 with exactly one result is handled; a grant opens the scanner with the
        // same request code 888 as scanQRCode.
        if (requestCode == 666 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class), 888);
            } else {
                showToast(R.string.turn_on_permissions);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void ivHint1() {}
}
