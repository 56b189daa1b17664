/*
 * Guides the user in getting ready to bind: it shows an instruction image, shows buttons for
 * whichever of Bluetooth and location services is off, and requests permissions. onResume
 * re-checks this state each time the screen returns. Coming back from either settings screen runs
 * refreshView again. ActivityBindGuide_ binds the view fields before onAfterViews runs.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Permit;
import com.renmenia.bluetooth.enums.State;

public class ActivityBindGuide extends BaseActivity {
    Toolbar toolbar;
    LinearLayout ll_permission;
    Button btn_search_ble, btn_open_bt, btn_open_lbs;
    ImageView iv_step2_hint;
    /**
     * Load settings for the instruction image: the platform error icon is shown if loading fails,
     * and decoded resources are kept in the disk cache.
     */
    RequestOptions options = (RequestOptions) new RequestOptions().centerCrop()
            .error(android.R.drawable.stat_notify_error)
            .priority(Priority.HIGH)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    boolean isCheckedPermission = false;


    void onAfterViews() {

        initView();
    }

    private void initView() {
        initToolbar(toolbar);
        Glide.with(context).load(R.drawable.instruction_1).apply(options).into(iv_step2_hint);

    }

    void refreshView() {
        State lDeviceState = mApp.getLDeviceState();
        // When both the left and the right device are connected, the permission panel is hidden
        // whatever the Bluetooth or location state.
        if (lDeviceState == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            ll_permission.setVisibility(View.GONE);
        } else {
            boolean isBluetoothEnable = isBluetoothEnable();
            boolean isLocServiceEnable = isLocServiceEnable();
            if (isBluetoothEnable && isLocServiceEnable) {//都打开了但还没有连上
                ll_permission.setVisibility(View.GONE);
            } else {
                ll_permission.setVisibility(View.VISIBLE);
                // Each open button shows only for the service that is off. For example, Bluetooth
                // on and location off leaves only btn_open_lbs visible.
                btn_open_bt.setVisibility(isBluetoothEnable ? View.GONE : View.VISIBLE);
                btn_open_lbs.setVisibility(isLocServiceEnable ? View.GONE : View.VISIBLE);
            }
        }
        // This check is separate from the panel logic, so the confirm dialog appears on every
        // refresh while Bluetooth is off, even when both devices are connected.
        if (!isBluetoothEnable()) {
            showConfirmDialog(getString(R.string.error_bluetooth_not_open),
                    3,
                    new OnShowConfirmListener() {
                        @Override
                        public void onConfirm() {
                            btn_open_bt();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    void btn_search_ble() {

        // The screen finishes before it launches the Bluetooth search screen with request code 20.
        finish();
        ActivityBindByBluetooth_.intent(context).startForResult(20);
    }

    void btn_open_bt() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // request code 30 is routed to onOpenBluetoothResult
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void btn_open_lbs() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {

            // Uses the same request code 30 as btn_open_bt, so returning from location settings
            // also ends in onOpenBluetoothResult.
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Result code and data are ignored; the view is simply checked again against the current
     * state.
     */
    void onOpenBluetoothResult(int resultCode, Intent data) {
        refreshView();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        refreshView();
        checkPermission();
    }

    public synchronized void checkPermission() {
        // The flag is never cleared here, so permissions are requested with code 666 once per
        // instance. Later checks that find permissions still missing only show a toast.
        if (!Permit.isGranted(Permit.getAll())) {
            if (isCheckedPermission) {
                showToast(R.string.no_progress_please_set);
            } else {
                isCheckedPermission = true;
                ActivityCompat.requestPermissions(this, Permit.getAll(), 666);
            }
        }
    }


}
