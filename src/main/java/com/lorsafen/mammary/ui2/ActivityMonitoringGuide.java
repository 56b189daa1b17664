/*
 * Guides the user through connecting the left and right devices, either before creating a
 * monitoring task or to resume an existing one. onAfterViews picks the title and button text by
 * whether a task exists. It builds a two-page instruction pager that flips itself every 10 seconds
 * and retries the connection on every third flip, then refreshes the view and tries to connect at
 * once. refreshView shows the Bluetooth and per-side connection state and enables the start button
 * only when both sides are connected; status broadcasts and onResume call it again. Leaving
 * without a task shuts down and disconnects the devices, while leaving with a task just finishes.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterFragmentDevice;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.Permit;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.enums.State;

import java.util.ArrayList;
import java.util.List;

/**
 *  提示用户是响应状态进行设备连接
 *      当前没有启动监测任务与设备断开
 *      当前有监测任务则与设备连接
 *       左右移连接,点击开始则创建监测任务
 */
public class ActivityMonitoringGuide extends BaseActivity {
    /**
     * Set under the monitor in startMonitoring so repeated taps start only one create request; it
     * is cleared after a missing token, an error or a response.
     */
    volatile boolean isCreating = false;
    TextView tvTitle;
    Toolbar toolbar;
    RelativeLayout rl_step1_success_hint;
    LinearLayout ll_step1_failed_hint;
    LinearLayout ll_step2_connect_status,ll_step3;
    TextView tv_step2_hint;
    Button btn_start;
    ImageView iv_step2_left_connect_status, iv_step2_right_connect_status;

    ViewPager2 vpInstruction;
    RadioGroup rgInstruction;
    AdapterFragmentDevice adapter;
    Handler handler;
    /**
     * 10 seconds between automatic page flips, also used when the timer restarts after a touch or
     * after a scroll settles.
     */
    final long Interval_Timer = 10*1000;
    /**
     * Counts automatic flips; once it passes 2 it resets and reconnects, so a connection attempt
     * runs on every third tick, about every 30 seconds.
     */
    int checkConnectIndex = 0;
    Runnable timerInstruction = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("timerInstruction", "getCurrentItem:" + vpInstruction.getCurrentItem());
                // With two pages the index alternates: 0 becomes 1 and 1 becomes 0.
                int index =
                ((vpInstruction.getCurrentItem() + 1) % 2);
                vpInstruction.setCurrentItem(index);
                checkConnectIndex++;
                Log.e(TAG, "checkConnectIndex:" + checkConnectIndex);
                if(checkConnectIndex > 2) {
                    checkConnectIndex = 0;
                    checkConnect();
                }
            }catch (Exception e){}
        }
    };
    void onAfterViews() {
        // Without a task, the toolbar back arrow shuts down and disconnects the devices; with a
        // task it only finishes, leaving the connection in place.
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mApp.isTaskEmpty()) {
                    mApp.shutdownDevice();
                    disconnectAndFinish();
                }else{
                    finish();
                }

            }
        });
        // No task means a new session: show step 3 and the start wording. With a task, step 3 is
        // hidden and the button only continues.
        if(mApp.isTaskEmpty()) {
            tvTitle.setText(R.string.title_monitoring_guide);
            ll_step3.setVisibility(View.VISIBLE);
            btn_start.setText(R.string.connected_to_start);
        }else{
            tvTitle.setText(R.string.connect_device);
            ll_step3.setVisibility(View.GONE);
            btn_start.setText(R.string.connected_to_continue);
        }
        handler = new Handler();
        List<Integer> drawables = new ArrayList<>();
        drawables.add(R.drawable.instruction_1);
        drawables.add(R.drawable.instruction_step3);
        adapter = new AdapterFragmentDevice(context, drawables);
        // Touch down clears every pending callback on the handler so the auto-flip does not move
        // the page under the user's finger; lifting the finger schedules the next flip.
        adapter.setOnTouch(new AdapterFragmentDevice.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("itemView", "onTouch down");
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("itemView", "onTouch up");
                        handler.postDelayed(timerInstruction, Interval_Timer);
                        break;
                    default:
                        break;
                }
            }
        });
        vpInstruction.setAdapter(adapter);
        vpInstruction.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.i("onPageSelected", "position: " + position);
                // Any page change cancels pending flips, and the idle state below reschedules one.
                // The radio button is checked only when it differs, to keep the indicator in step
                // with the page.
                handler.removeCallbacksAndMessages(null);
                if(position == 0 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep1) {
                    rgInstruction.check(R.id.rbInstructionStep1);
                } else if (position == 1&& rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep2) {
                    rgInstruction.check(R.id.rbInstructionStep2);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.i("onPageStateChanged", "state: " + state);
                // Each flip, automatic or manual, restarts the 10-second countdown once the scroll
                // has settled.
                if (state==ViewPager2.SCROLL_STATE_IDLE){
                    handler.postDelayed(timerInstruction, Interval_Timer);
                }
            }
        });
        vpInstruction.setCurrentItem(0);
        // The first flip is posted on the pager's own queue, not the handler's, which is why
        // onDestroy clears both.
        vpInstruction.postDelayed(timerInstruction, Interval_Timer);
        refreshView();
        // Connect immediately rather than waiting for the third timer tick.
        checkConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Double press to exit. backTime starts at 0, so the first press is always more than
            // 2000 ms later; it shows a toast and consumes the key. A second press within 2 s
            // takes the same exit path as the toolbar.
            long curTime = System.currentTimeMillis();
            if(curTime - backTime > 2000){
                backTime = curTime;
                showToast(R.string.press_again_exit);
                return true;
            }
            if(mApp.isTaskEmpty()) {
                mApp.shutdownDevice();
                disconnectAndFinish();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private long backTime;

    void disconnectAndFinish(){
        // Disconnect before finishing. Result 2 is also the code returned after a task is created
        // or continued.
        mApp.disconnectDevice();
        setResult(2);
        finish();
    }
    void refreshView() {
        // Both sides connected enables start. Otherwise the step 1 hint follows the Bluetooth
        // adapter, and each side's icon follows its own state.
        if(mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            rl_step1_success_hint.setVisibility(View.VISIBLE);
            ll_step1_failed_hint.setVisibility(View.INVISIBLE);
            iv_step2_left_connect_status.setImageResource(R.drawable.icon_success);
            iv_step2_right_connect_status.setImageResource(R.drawable.icon_success);
            tv_step2_hint.setText(R.string.monitoring_guide_step2_hint);
            btn_start.setEnabled(true);
        }else{
            if(isBluetoothEnable()) {
                rl_step1_success_hint.setVisibility(View.VISIBLE);
                ll_step1_failed_hint.setVisibility(View.INVISIBLE);
            }else{
                rl_step1_success_hint.setVisibility(View.INVISIBLE);
                ll_step1_failed_hint.setVisibility(View.VISIBLE);
            }
            iv_step2_left_connect_status.setImageResource(mApp.getLDeviceState() == State.CONNECTED
                    ? R.drawable.icon_success : R.drawable.icon_failed);
            iv_step2_right_connect_status.setImageResource(mApp.getRDeviceState() == State.CONNECTED
                    ? R.drawable.icon_success : R.drawable.icon_failed);
            tv_step2_hint.setText(R.string.monitoring_guide_step2_failed_hint);
            btn_start.setEnabled(false);
        }
    }
    private void checkConnect(){
        // Nothing happens while either MAC is empty. Otherwise a connection is requested when
        // either side is connectable or either side is still connecting.
        if(TextUtils.isEmpty(mApp.getUserInfo().getMac_l()) || TextUtils.isEmpty(mApp.getUserInfo().getMac_r())) {
        }else if(mApp.isConnectableLeft() || mApp.isConnectableRight()){
            mApp.connectDevice();
        }else if(mApp.getLDeviceState() == State.CONNECTING || mApp.getRDeviceState() == State.CONNECTING){
            mApp.connectDevice();
        }
    }
    public void onStatusChanged(Intent intent) {
        // The side flag is read but not used; any status or sampling broadcast redraws both sides.
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }

    public void onSamplingChanged(Intent intent) {
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }
    void btn_start() {
        // With no task, the server request runs on a new thread. With an existing task the
        // activity just returns result 2.
        if(mApp.isTaskEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startMonitoring();
                }
            }).start();
        }else {
            setResult(2);
            finish();
        }
    }
    private void startMonitoring(){
        // The check and the set happen under one lock, so two threads cannot both get past the
        // guard.
        synchronized (this) {
            if(isCreating) return;
            isCreating = true;
        }
        // Without a token, one is requested and this attempt ends; the user has to press start
        // again.
        if(mApp.getTokenObject() == null) {
            mApp.getToken();
            isCreating = false;
            return;
        }
        JsonObject jsonObject = new JsonObject();
        long millTime = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, the timestamp and the empty JSON body string, and
        // the request sends those same values.
        String httpStr = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), millTime, jsonObject.toString());
        subscription = mApp.getHttpBuilder().getService()
                .startMonitoring(jsonObject, millTime, "/api/report/create_report", "100001", mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, httpStr)
                .subscribe(new RxSubscriber<BaseBean<Report>>() {
            @Override
            public void error(Throwable e) {
                showNetError(e);
                isCreating = false;
            }

            @Override
            public void next(BaseBean<Report> response) {
                showToast(response.getMessage());
                // On success the new task id is stored as a string and the activity finishes with
                // result 2. On failure only the server message is shown. The guard is cleared in
                // both cases.
                if (response.isSuccess()) {
                    mApp.saveTaskId(""+response.getData().taskid);
                    setResult(2);
                    finish();
                }
                isCreating = false;
            }
        });
    }
    void btn_open_bt(){
        Intent intent = new Intent();
        // Opens the system Bluetooth settings with request code 30; on return,
        // onOpenBluetoothResult only redraws.
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(intent, 30);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    void onOpenBluetoothResult(int resultCode, Intent data){
        refreshView();
    }
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        refreshView();
        // Permissions are checked once per activity instance, on the first resume.
        if(!isCheckedPermission) {
            checkPermission();
        }
    }
    @Override
    protected void onDestroy() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(vpInstruction != null) {
            vpInstruction.removeCallbacks(timerInstruction);
        }
        super.onDestroy();
    }
    boolean isCheckedPermission =false;
    public void checkPermission() {
        isCheckedPermission = true;
        // 666 is the request code matched in onRequestPermissionsResult.
        if(Permit.isGranted(Permit.getAll())){
            return;
        }
        ActivityCompat.requestPermissions(this,
                Permit.getAll(),
                666);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 666) {
            // A single denial shows a toast and returns without connecting, which also skips the
            // super call. If every result is granted, the connection is retried.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.no_progress_please_set);
                    return;
                }
            }
            checkConnect();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
