/*
 * Checklist step of the newbie guide that shows whether Bluetooth and location are on, links to
 * the system settings for each, and chooses the next screen. onAfterViews sets up the toolbar and
 * shows the bind-device row only when the showBindDevice extra is true. refreshView re-reads both
 * settings on every onResume and after return from either settings page, so the success and
 * failure hints follow the real system state. Both navigation buttons finish this screen after
 * starting the next one.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorsafen.mammary.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 新手引导，检测选项，控制流程
 */
@EActivity(R.layout.activity_newbie_switch)
public class ActivityNewbieSwitch extends BaseActivity {

    @ViewById(R.id.ll_step1_failed_hint)
    LinearLayout ll_step1_failed_hint;

    @ViewById(R.id.ll_step2_failed_hint)
    LinearLayout ll_step2_failed_hint;

    @ViewById(R.id.ll_step3)
    LinearLayout ll_step3;

    @ViewById(R.id.btn_next)
    Button btn_next;

    /**
     * Each step has a success row and a failure row, and refreshView always shows exactly one of
     * the pair.
     */
    @ViewById(R.id.rl_step1_success_hint)
    RelativeLayout rl_step1_success_hint;

    @ViewById(R.id.rl_step2_success_hint)
    RelativeLayout rl_step2_success_hint;

    @ViewById(R.id.tv_title)
    TextView tv_title; // 标题：配置检测，绑定设备

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    /**
     * 是否显示绑定设备
     */
    @Extra
    boolean showBindDevice = false;

    /**
     * Runs once the views are bound in onCreate, before the first onResume, so refreshView never
     * sees null view fields.
     */
    @AfterViews
    void onAfterViews() {

        initToolbar(toolbar);

        // 是否显示绑定设备
        ll_step3.setVisibility(showBindDevice ? View.VISIBLE : View.GONE);
    }

    /**
     * 按步骤自动检测，根据检测结果自动显示提示或成功号
     */
    void refreshView() {
        // 蓝牙是否打开
        if (isBluetoothEnable()) {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // a check changes.
            rl_step1_success_hint.setVisibility(View.VISIBLE);
            ll_step1_failed_hint.setVisibility(View.INVISIBLE);
        } else {
            rl_step1_success_hint.setVisibility(View.INVISIBLE);
            ll_step1_failed_hint.setVisibility(View.VISIBLE);
        }

        // 定位是否打开
        if (isLocServiceEnable()) {
            rl_step2_success_hint.setVisibility(View.VISIBLE);
            ll_step2_failed_hint.setVisibility(View.INVISIBLE);
        } else {
            rl_step2_success_hint.setVisibility(View.INVISIBLE);
            ll_step2_failed_hint.setVisibility(View.VISIBLE);
        }

        // Next stays enabled whatever the checks show, so the user can go on with Bluetooth or
        // location still off.
        btn_next.setEnabled(true);
    }

    @Click(R.id.btn_bind_device)
    void btn_bind_device() {
        // 使用中 isLeftUnbind/isRightUnbind == false  未使用 isLeftUnbind/isRightUnbind == true
        if(mApp.isLeftUnbind() || mApp.isRightUnbind()){
            ActivityBindGuide_.intent(context).start();
        }else{
            ActivityMonitoringGuide_.intent(this).startForResult(20);
        }

        finish();
    }

    @Click(R.id.btn_next)
    void btn_next() {
        // When showBindDevice is true, this button only closes the screen and goes back to the
        // caller.
        if (!showBindDevice) { // 识别配置过来，进入用户协议
            ActivityRegisterAgreement_.intent(this).start();
        }

        finish();
    }

    @Click(R.id.btn_open_bt)
    void btn_open_bt() {
        Intent intent = new Intent();
        // Both settings buttons use request code 30, so the single handler below refreshes after
        // either returns.
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Guards against a device with no activity for this settings action, which would
            // otherwise crash the click.
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_open_lbs)
    void btn_open_lbs() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnActivityResult(30)
    void onOpenBluetoothResult(int result, Intent data) { // 是否开启成功，可以不管
        // The result code is ignored, because the checks are simply read again from the system.
        refreshView();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();

        // Covers returns from settings that do not come through the result callback, and keeps the
        // ticks current each time the screen comes back into view.
        refreshView();
    }
}
