/*
 * Shows the left and right thermometers on one screen and lets the user bind, unbind or check the
 * battery of each side. fillData reads each side's address from the app's user info and its name,
 * versions, state and status text from mApp, then redraws both columns; it runs after the views
 * are ready, on every resume and whenever a device-info broadcast arrives. While both sides have
 * an address, a Handler loop keeps retrying the Bluetooth connection. An unbind tap first sets
 * isLeftUnBind, and the confirm dialog, the background request and onUnbindDevice all read that
 * flag to pick the side.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnBlueConnectListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceInfo;

/**
 * 设备信息页面
 */
public class ActivityDeviceInfo extends BaseActivity implements OnBlueConnectListener {

    Toolbar toolbar;

    Button btnBindSwitchL;
    Button btnBindSwitchR;

    TextView tvNameL;
    TextView tvStateL;
    TextView tvHardwareL;
    TextView tvFirmwareL;

    TextView tvNameR;
    TextView tvStateR;
    TextView tvHardwareR;
    TextView tvFirmwareR;

    ImageView ivBatteryL;
    ImageView ivBatteryR;

    /**
     * Side picked by the last unbind tap, true for left. It is written on the UI thread and read
     * again by unbind() on its worker thread and by onUnbindDevice, so it must be set before
     * unBindDevice runs.
     */
    private volatile boolean isLeftUnBind;

    /**
     * Runs checkConnectTimer; every pending tick is dropped by removeCallbacksAndMessages(null) in
     * onResume and onDestroy.
     */
    Handler handler = new Handler();
    /**
     * Poll period in milliseconds: 1000 * 10 = 10 000 ms.
     */
    final long Interval_Timer = 1000 * 10;
    /**
     * Ticks since the last retry; onResume does not reset it, so the count carries over a pause.
     */
    int checkConnectIndex = 0;

    /**
     * Runs once the views are bound: toolbar setup, registering this screen as the Bluetooth
     * listener, then the first fill.
     */
    void onAfterViews(){
        initToolbar(toolbar);
        initData();
        fillData();
    }

    @Override public void onResume() {

        // Clears any earlier timer loop first so that repeated resumes do not stack several
        // ten-second loops.
        handler.removeCallbacksAndMessages(null);
        // Connecting is attempted only when both sides have an address: once at once, then through
        // the timer; with either side missing nothing is polled.
        if (!TextUtils.isEmpty(mApp.getUserInfo().getMac_l()) && !TextUtils.isEmpty(mApp.getUserInfo().getMac_r())){
            checkConnect();
            handler.postDelayed(checkConnectTimer, Interval_Timer);
        }
        fillData();
        super.onResume();
    }

    /**
     * A side with no address shows the default texts; otherwise it prefers the device's reported
     * name and versions, falling back to "Thermometer_L"/"Thermometer_R" for the name and the
     * empty-info text for versions. Any exception stops the fill at that point and is swallowed.
     */
    void fillData(){
        try{
            refreshBattery();

            if (StringUtils.isEmptyOrNull(mApp.getUserInfo().getMac_l())){
                // The button label doubles as the side's state: btnBindSwitchL compares it with
                // this bind text to choose between binding and unbinding.
                btnBindSwitchL.setText(R.string.bind_device_left);
                tvNameL.setText(R.string.left_device);
                tvFirmwareL.setText(R.string.device_info_empty);
                tvHardwareL.setText(R.string.device_info_empty);

            }else{
                btnBindSwitchL.setText(R.string.unbind_device_left);

                DeviceInfo lDeviceInfo = mApp.getLDeviceInfo();
                if (!StringUtils.isEmptyOrNull(lDeviceInfo.getName())){
                    tvNameL.setText(lDeviceInfo.getName());
                }else{
                    tvNameL.setText("Thermometer_L");
                }
                if (!StringUtils.isEmptyOrNull(lDeviceInfo.getFirmwareVersion())){
                    tvFirmwareL.setText(lDeviceInfo.getFirmwareVersion());
                }else{
                    tvFirmwareL.setText(R.string.device_info_empty);
                }
                if (!StringUtils.isEmptyOrNull(lDeviceInfo.getHardwareVersion())){
                    tvHardwareL.setText(lDeviceInfo.getHardwareVersion());
                }else{
                    tvHardwareL.setText(R.string.device_info_empty);
                }
            }

            // Status text and dot come from mApp's own unbind flag and state, not from the address
            // check above.
            refreshState(mApp.getLDeviceState(), mApp.isLeftUnbind(), tvStateL, mApp.getLDeviceStateDesc());

            if (StringUtils.isEmptyOrNull(mApp.getUserInfo().getMac_r())){
                btnBindSwitchR.setText(R.string.bind_device_right);
                tvNameR.setText(R.string.right_device);
                tvFirmwareR.setText(R.string.device_info_empty);
                tvHardwareR.setText(R.string.device_info_empty);

            }else{
                btnBindSwitchR.setText(R.string.unbind_device_right);

                DeviceInfo rDeviceInfo = mApp.getRDeviceInfo();
                if (!StringUtils.isEmptyOrNull(rDeviceInfo.getName())){
                    tvNameR.setText(rDeviceInfo.getName());
                }else{
                    tvNameR.setText("Thermometer_R");
                }
                if (!StringUtils.isEmptyOrNull(rDeviceInfo.getFirmwareVersion())){
                    tvFirmwareR.setText(rDeviceInfo.getFirmwareVersion());
                }else{
                    tvFirmwareR.setText(R.string.device_info_empty);
                }
                if (!StringUtils.isEmptyOrNull(rDeviceInfo.getHardwareVersion())){
                    tvHardwareR.setText(rDeviceInfo.getHardwareVersion());
                }else{
                    tvHardwareR.setText(R.string.device_info_empty);
                }
            }

            refreshState(mApp.getRDeviceState(), mApp.isRightUnbind(), tvStateR, mApp.getRDeviceStateDesc());

        }catch (Exception e){}
    }

    private void initData() {
        mApp.setOnBlueConnectListener(this);
    }

    /**
     * Calls connectDevice when either side is connectable or still CONNECTING; with both sides in
     * any other state it does nothing. The address check is repeated because the timer keeps
     * ticking long after onResume's check.
     */
    private void checkConnect()
    {
        if (!TextUtils.isEmpty(mApp.getUserInfo().getMac_l()) && !TextUtils.isEmpty(mApp.getUserInfo().getMac_r()))
        {
            if (mApp.isConnectableLeft() || mApp.isConnectableRight()) {
                mApp.connectDevice();
            }else {
                if (mApp.getLDeviceState() == State.CONNECTING || mApp.getRDeviceState() == State.CONNECTING) {
                    mApp.connectDevice();
                }
            }
        }
    }

    // Ticks every 10 s; retries the connection on every sixth tick.
    Runnable checkConnectTimer = new Runnable() {

        // Example: posted 10 s after onResume, the sixth tick lands at 60 s, resets the count to 0
        // and retries. The finally block re-posts even when checkConnect throws, so the loop only
        // ends through removeCallbacksAndMessages, and it keeps ticking while the screen is
        // paused.
        public void run() {
            try {

                Log.e(TAG, "checkConnectIndex:" + checkConnectIndex);

                checkConnectIndex++;
                if (checkConnectIndex >= 6) {
                    checkConnectIndex = 0;

                    checkConnect();
                }

            } catch (Exception e) {
            } finally {
                handler.postDelayed(this, Interval_Timer);
            }
        }

    };

    /**
     * The bind label opens the left-side binding flow; any other label starts unbinding the left
     * side.
     */
    void btnBindSwitchL(){
        if (btnBindSwitchL.getText().toString().equals(getString(R.string.bind_device_left))){
            ActivityBindDevice1_.intent(this).isLeftSide(true).start();
        }else{
            isLeftUnBind = true;
            unBindDevice();
        }
    }

    void btnBindSwitchR(){
        if (btnBindSwitchR.getText().toString().equals(getString(R.string.bind_device_right))){
            ActivityBindDevice1_.intent(this).isLeftSide(false).start();
        }else{
            isLeftUnBind = false;
            unBindDevice();
        }
    }

    /**
     * Reads battery and state for both sides; an exception on the left side skips the right side
     * too.
     */
    void refreshBattery(){
        try{

            refreshBattery(mApp.isLeftUnbind(), mApp.getLDeviceState(), ivBatteryL, mApp.getLDeviceInfo().getBattery());
            refreshBattery(mApp.isRightUnbind(), mApp.getRDeviceState(), ivBatteryR, mApp.getRDeviceInfo().getBattery());

        }catch (Exception e){}
    }

    /**
     * descState is a string resource id supplied by mApp. The dot is green only when CONNECTED and
     * not unbound; for example CONNECTED with isUnbind true still shows gray and the no-device
     * text.
     */
    void refreshState(State state, boolean isUnbind, TextView tvState, int descState){

        if (isUnbind){
            tvState.setText(R.string.no_device_bind);
        }else{
            tvState.setText(descState);
        }

        int resId = R.drawable.draw_cirle_gray;
        if (state == State.CONNECTED && !isUnbind){
            resId = R.drawable.draw_cirle_green;
        }

        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, 32, 32);///第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
        tvState.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * An address equal to the literal "Thermometer_L" or "Thermometer_R" is cleared locally at
     * once, with no dialog or request; any other address is confirmed first, and the network call
     * then runs on a new thread.
     */
    private void unBindDevice(){
        if (isLeftUnBind && mApp.getUserInfo().getMac_l().equals("Thermometer_L")){
            btnBindSwitchL.setText(R.string.bind_device_left);
            mApp.resetLDeviceInfo();
            showToast(R.string.unbind_succeed);
            fillData();
        }else if (!isLeftUnBind && mApp.getUserInfo().getMac_r().equals("Thermometer_R")){
            btnBindSwitchR.setText(R.string.bind_device_right);
            mApp.resetRDeviceInfo();
            showToast(R.string.unbind_succeed);
            fillData();
        }else{

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.hint);
            dialog.setMessage(R.string.sure_unbind_the_device);
            dialog.setPositiveButton(R.string.confirm_unbundling, (dialogInterface, i) -> {
                dialogInterface.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unbind();
                    }
                }).start();
            });
            dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
            dialog.show();

        }
    }

    /**
     * Sends the unbind request for the side in isLeftUnBind. The body is {"mac": address}, and the
     * sign covers the access token, the request time and that exact JSON string, so the body must
     * not change after signing. The constant arguments are passed as they stand.
     */
    final void unbind() {
        JsonObject jsonObject = new JsonObject();
        if (isLeftUnBind){
            jsonObject.addProperty("mac", mApp.getUserInfo().getMac_l());
        }else{
            jsonObject.addProperty("mac", mApp.getUserInfo().getMac_r());
        }

        long times = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), times, jsonObject.toString());

        mApp.getHttpBuilder().getService().unbindDevice(jsonObject, times, "/api/device/unbindDevice",
                "100001", mApp.getTokenObject().getAccess_token(),
                "1.0", Constant.Lang, sign)
                .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                    @Override
                    public void error(Throwable e) {
                        showNetMessage(e);
                    }

                    @Override
                    public void next(BaseBean<UserInfo> userInfoBaseBean) {
                        // A response that is not a success leaves local state untouched and only
                        // shows the server's message.
                        if (userInfoBaseBean.isSuccess()) {
                            onUnbindDevice(userInfoBaseBean.getData());
                        } else {
                            showToast(userInfoBaseBean.getMessage());
                        }
                    }
                });

    }

    /**
     * Resets the chosen side's device info, replaces the user info with the server's copy, then
     * redraws; it is reached from the network callback, so the subclass moves it to the UI thread.
     */
    void onUnbindDevice(UserInfo userInfo){

        if (isLeftUnBind){
            btnBindSwitchL.setText(R.string.bind_device_left);
            mApp.resetLDeviceInfo();
        }else{
            btnBindSwitchR.setText(R.string.bind_device_right);
            mApp.resetRDeviceInfo();
        }

        mApp.setUserInfo(userInfo);
        showToast(R.string.unbind_succeed);
        fillData();
    }

    @Override public void onBlueStartConnect() {

    }

    @Override public void onBlueStopConnect() {

    }

    /**
     * Called for status and sampling broadcasts; both sides are redrawn whatever the intent
     * carries.
     */
    public void onDeviceInfoChanged(Intent intent)
    {
        intent.getBooleanExtra("isLeft", true);

        fillData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the polling loop so no tick runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Long-press handler: shows the left battery value only while CONNECTED, otherwise the
     * disconnect hint.
     */
    void ivBatteryL(){

        if (mApp.getLDeviceState() == State.CONNECTED) {
            String string = "Left Device Battery" + "：" + mApp.getLDeviceInfo().getBattery();
            showToast(string);
        }else{
            showToast(R.string.device_disconnect_hint1);
        }
    }

    /**
     * Same as ivBatteryL for the right device.
     */
    void ivBatteryR(){

        if (mApp.getRDeviceState() == State.CONNECTED) {
            String string = "Right Device Battery" + "：" + mApp.getRDeviceInfo().getBattery();
            showToast(string);
        }else{
            showToast(R.string.device_disconnect_hint1);
        }

    }
}
