/*
 * Shows the shop's service phone after a failed bind, with handlers that close the screen and, for
 * two of them, start binding by Bluetooth or by QR code.
 */
package com.lorsafen.mammary.ui2;

import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ActivityBindFailed extends BaseActivity {
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .error(android.R.drawable.stat_notify_error)
            .priority(Priority.HIGH)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    Toolbar toolbar;
    TextView tv_contact_us_detail;
    Button btn_search_ble;

    void onAfterViews() {
        initView();
    }

    private void initView() {
        initToolbar(toolbar);
        // Reads the phone from the app-wide shopInfo held by mApp.
        tv_contact_us_detail.setText(mApp.shopInfo.getServicePhone());
    }

    void btn_rebind() {
        finish();
        ActivityBindByBluetooth_.intent(context).startForResult(20);
    }

    /**
     * Starts QR code binding before finishing, so this screen is gone from the back stack once the
     * new one opens.
     */
    void btn_bind_device_sn() {
        ActivityBindByQRCode_.intent(context).start();
        finish();
    }

    void btn_cancel() {
        finish();
    }


    @Override
    public void onResume() {
        // Logs each resume at error level under TAG before refreshing the view.
        Log.e(TAG, "onResume");
        super.onResume();
        refreshView();
    }

    void refreshView(){

    }

}
