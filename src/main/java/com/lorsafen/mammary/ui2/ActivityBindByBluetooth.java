/*
 * Runs a Bluetooth LE scan for devices advertising as Thermometer_L or Thermometer_R and sends
 * what it finds to the server to bind them. Each onResume refreshes the step-one panel for
 * Bluetooth and location, then checkPermission calls scanDevice. That starts the scan together
 * with a Timer that moves progressBar to 100 and then stops the scan. Results are collected per
 * address in scanedDevices. Stopping through onScanStop uploads them on a new thread, while
 * tryStopBLEScan clears isScanning first and so stops without uploading. The server reply leads to
 * onBindSuccess, onBindFailed or one of the dialogs in showBindDeviceError.
 */
package com.lorsafen.mammary.ui2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ScanedDevice;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.Permit;
import com.lorsafen.mammary.utils.StringUtils;
import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.utils.BKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 蓝牙连接流程 Step1:开启蓝牙与定位 Step2:申请权限 Step3:开始扫描
 */
public class ActivityBindByBluetooth extends BaseActivity {

    Toolbar toolbar;

    ProgressBar progressBar;

    LottieAnimationView lottieView;

    ImageView iv_device_logo;

    /**
     * ll_step1 holds the buttons for turning on Bluetooth and location; refreshView hides it once
     * both are on.
     */
    LinearLayout ll_step1, ll_step3;

    Button btn_open_bt, btn_open_lbs;

    /**
     * Moves the scan progress forward; startTimer replaces it for each scan, and stopScan passes
     * it to Kit.stopTimer.
     */
    Timer timer;
    TimerTask timerTask;

    /**
     * Scan results keyed by device address, so repeated adverts from one device update a single
     * entry; because this is a TreeMap, the values are iterated, and so uploaded, in address
     * order.
     */
    TreeMap<String, DeviceBroadcast> scanedDevices = new TreeMap<String, DeviceBroadcast>();
    /**
     * A copy of scanedDevices built by commitScanedDevices and serialised as the request body; it
     * is cleared and refilled on each commit.
     */
    ArrayList<ScanedDevice> commitDevices = new ArrayList<ScanedDevice>();
    /**
     * Holds the BluetoothDevice objects for the same addresses as scanedDevices; both maps are
     * cleared when a scan starts.
     */
    TreeMap<String, BluetoothDevice> deviceMap = new TreeMap<String, BluetoothDevice>();
    /**
     * True from the moment scanDevice starts a scan until the scan is stopped; stopScan uploads
     * results only while it is still true.
     */
    boolean isScanning = false;

    /**
     * Builds the empty filter list and the scan settings, then shows or hides step one; scanning
     * itself starts from checkPermission, which onResume calls.
     */
    void onAfterViews() {
        initView();
        initScanFilters();
        initScanSettings();
        refreshView();
        mApp.shopInfo.isScanQRCodeMode();
    }


    private void initView() {
        // The toolbar back action stops any scan without uploading results, because tryStopBLEScan
        // clears isScanning before calling stopScan.
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStopBLEScan();
                finish();
            }
        });
        String device_logo = mApp.shopInfo.device_logo;
        // The logo is loaded only when the shop supplies a URL; Glide shows a loading placeholder
        // and falls back to the alert icon if loading fails.
        if (!TextUtils.isEmpty(device_logo)) {
            Glide.with(this).load(device_logo).placeholder(R.drawable.ic_animated_vector_loading).error(R.drawable.icon_alert).fitCenter().into(iv_device_logo);
        }
    }

    /**
     * Step one stays visible while either service is off, showing only the button for each missing
     * service; for example, Bluetooth on and location off shows just btn_open_lbs.
     */
    void refreshView() {
        boolean isBTOpen = isBluetoothEnable();
        boolean isLBSOpen = isLocServiceEnable();
        if (isBTOpen && isLBSOpen) {
            ll_step1.setVisibility(View.GONE);
        } else {
            ll_step1.setVisibility(View.VISIBLE);
            btn_open_bt.setVisibility(isBTOpen ? View.GONE : View.VISIBLE);
            btn_open_lbs.setVisibility(isLBSOpen ? View.GONE : View.VISIBLE);
        }
    }

    void onOpenBTResult(int resultCode) {
        Log.w(TAG, "onOpenBTResult resultCode:" + resultCode);
    }

    /**
     * Works as a toggle. With Bluetooth off it asks the user to enable it (request code 333); with
     * a scan already running it stops the scan and uploads the results; otherwise it starts a new
     * scan. Because onResume reaches this through checkPermission, resuming during a scan stops
     * it.
     */
    void scanDevice() {
        if (!isBluetoothEnable()) {
            showConfirmDialog(getString(R.string.error_bluetooth_not_open), 3, new OnShowConfirmListener() {

                @Override
                public void onConfirm() {
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, 333);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            if (isScanning) {
                onScanStop();
            } else {
                // getScanSecond() is split into 100 timer periods in milliseconds; for example,
                // 10000 gives a 100 ms period, so progress reaches 100 after about 10 s. The value
                // must be at least 100, because Timer.schedule needs a positive period.
                progress_step = mApp.shopInfo.getScanSecond() / 100L;
                isScanning = true;
                // Results from earlier scans are dropped so that only devices seen in this run are
                // uploaded.
                scanedDevices.clear();
                deviceMap.clear();
                startTimer();
                Log.w(TAG, "BLE startScan");
                // getBluetoothLeScanner returns null while Bluetooth is off, which the
                // isBluetoothEnable check at the top of this method rules out.
                BluetoothLeScanner bleScanner = bluetoothAdapter.getBluetoothLeScanner();
                bleScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
            }
        }
    }

    /**
     * Timer period in milliseconds, set from the shop's scan duration before each scan; progress
     * counts ticks from 0 to 100 and is reset by startTimer.
     */
    long progress_step;
    int progress = 0;

    private void startTimer() {
        // Any earlier timer is passed to Kit.stopTimer before progress is reset and a new timer is
        // scheduled.
        Kit.stopTimer(timer);
        progress = 0;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the progress update and the stop
                // check are posted to the UI thread, where the views and isScanning are used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress++;
                        progressBar.setProgress(progress);
                        // Reaching 100 ticks ends the scan through onScanStop, which uploads the
                        // results.
                        if (progress == 100) {
                            onScanStop();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, progress_step);
    }

    /**
     * stopScan runs while isScanning is still true, so the found devices are uploaded; only after
     * that is the flag cleared.
     */
    void onScanStop() {
        if (isScanning) {
            stopScan();
            isScanning = false;
        }
    }

    /**
     * Uploads first (only if isScanning is set), then stops the LE scanner and the timer and
     * resets the bar. Any exception is printed rather than thrown, so a failure in one step skips
     * the steps after it.
     */
    public synchronized void stopScan() {
        try {
            Log.w(TAG, "BLE stopScan");
            if (isScanning) {
                commitScanedDevices();
            }
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
            Kit.stopTimer(timer);
            progressBar.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the collected broadcasts into commitDevices on the calling thread, then sends them
     * from a new thread.
     */
    private void commitScanedDevices() {
        commitDevices.clear();
        for (DeviceBroadcast db : scanedDevices.values()) {
            commitDevices.add(new ScanedDevice(db));
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Without a token it only calls mApp.getToken() and sends nothing for this scan.
                if (mApp.getTokenObject() == null) {
                    mApp.getToken();
                } else {
                    Gson gson = new Gson();
                    String postBody = gson.toJson(commitDevices);
                    long timestamp = StringUtils.getHttpTimeMillis();
                    // The sign covers the token, the timestamp and the exact JSON body, so the
                    // same timestamp is also passed with the request.
                    String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, postBody);
                    subscription = mApp.getHttpBuilder().getService().scanedDevice(//
                            commitDevices, //
                            timestamp, //
                            "/api/device/scanedDevice", "YOUR_APP_ID", //
                            mApp.getTokenObject().getAccess_token(), "1.0",
                            Constant.Lang, //
                            sign).subscribe(new RxSubscriber<BaseBean<UserInfo>>() {

                        @Override
                        public void error(Throwable e) {
                            showNetError(e);
                        }

                        @Override
                        public void next(BaseBean<UserInfo> resp) {
                            if (resp.isSuccess()) {
                                // A successful reply counts as a bind only when bind_device holds
                                // exactly two entries; null data, a null or empty list, or any
                                // other size goes to onBindFailed with the server message.
                                if (resp.getData() == null || resp.getData().bind_device == null || resp.getData().bind_device.isEmpty() || resp.getData().bind_device.size() != 2) {
                                    onBindFailed(resp.getMessage());
                                } else {
                                    onBindSuccess(resp.getData().bind_device);
                                }
                            } else {
                                showBindDeviceError(resp);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 绑定设备成功
     */
    void onBindSuccess(ArrayList<ScanedDevice> scaned) {
        // Expects exactly two entries, as the caller checks. The first fills the _l values and is
        // cached with true, the second fills the _r values and is cached with false. Colons are
        // removed from each MAC, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        String mac_l = scaned.get(0).mac.replace(":", "");
        String sn_l = scaned.get(0).sn;
        String mac_r = scaned.get(1).mac.replace(":", "");
        String sn_r = scaned.get(1).sn;
        mApp.userInfo.setMac_l(mac_l);
        mApp.userInfo.setMac_r(mac_r);
        mApp.cacheDeviceInfo(true, sn_l, mac_l);
        mApp.cacheDeviceInfo(false, sn_r, mac_r);
        // The guide is started from mApp.getMainActivity() with request code 20, and then this
        // screen finishes.
        ActivityMonitoringGuide_.intent(mApp.getMainActivity()).startForResult(20);
        finish();
    }

    void onBindFailed(String message) {
        showToast(message);
        ActivityBindFailed_.intent(context).start();
        finish();
    }

    /**
     * 显示绑定设备错误对话框
     */
    void showBindDeviceError(final BaseBean<UserInfo> resp) {
        // Picks the dialog from the error code. Code 2 or 3 with a service_phone list shows the
        // message plus a phone number and can dial the first number; 4 offers binding by QR code;
        // 5 fails at once; any other code shows a message dialog whose button leads to
        // onBindFailed. Exceptions are only printed.
        try {
            if ((resp.getError() == 2 || resp.getError() == 3) && resp.getData() != null && resp.getData().service_phone != null) {
                showConfirmDialog((resp.getMessage() + "\n" + resp.getData().getServicePhone()).trim(), 3, new OnShowConfirmListener() {

                    @Override
                    public void onConfirm() {
                        // An empty phone list skips dialing but still closes the screen.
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
            } else if (resp.getError() == 4) {
                showConfirmDialog(resp.getMessage(), getString(R.string.confirm), getString(R.string.cancel), new OnShowConfirmListener() {

                    @Override
                    public void onConfirm() {
                        ActivityBindByQRCode_.intent(context).start();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            } else if (resp.getError() == 5) {
                onBindFailed(resp.getMessage());
            } else {
                showCenterDialog("", resp.getMessage(), getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBindFailed(resp.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ScanFilter> mScanFilters;
    private ScanSettings mScanSettings;

    /**
     * Built once: low-latency scanning, and on API 23 and later aggressive matching with a
     * callback for every matching advertisement.
     */
    private void initScanSettings() {
        if (null == mScanSettings) {
            ScanSettings.Builder mScanSettingsBuilder = new ScanSettings.Builder();
            mScanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= 23) {
                mScanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                mScanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            mScanSettings = mScanSettingsBuilder.build();
        }
    }

    /**
     * Only creates the list and adds nothing to it, so startScan applies no filter and all name
     * matching happens in mScanCallback.
     */
    private void initScanFilters() {
        if (null == mScanFilters) {
            mScanFilters = new ArrayList<>();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen this way discards the collected results instead of uploading them.
        tryStopBLEScan();
    }

    void tryStopBLEScan() {
        // Clearing isScanning before stopScan is what skips the upload; swapping these two lines
        // would upload on every back press and every destroy.
        if (isScanning) {
            isScanning = false;
            stopScan();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back stops the scan without uploading and closes the screen; returning true stops
            // the default back handling from running as well.
            case KeyEvent.KEYCODE_BACK:
                tryStopBLEScan();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares the activity lock with stopScan, so no result can be added while commitScanedDevices
     * copies the map.
     */
    private synchronized void scanedValidDevice(byte[] scanRecord, BluetoothDevice device, int rssi) {
        String addr = device.getAddress();
        Log.d("【scaned】" + addr, device.getName() + " " + rssi + " " + BKit.byte2List(scanRecord));
        // A repeated address refreshes the stored broadcast with the new record and RSSI instead
        // of adding an entry.
        if (scanedDevices.containsKey(addr)) {//重复扫描的设备
            DeviceBroadcast vb = scanedDevices.get(addr);
            vb.updateDB(scanRecord, rssi);
        } else {//未扫描过的设备
            DeviceBroadcast vb = new DeviceBroadcast(scanRecord, device, rssi, 0L);
            scanedDevices.put(addr, vb);
            deviceMap.put(addr, device);
            Log.w("【scaned】" + addr, device.getName() + " " + rssi + " " + BKit.byte2List(scanRecord));
        }
    }

    ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Devices without a name are dropped before the name check.
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            // Only the names Thermometer_L and Thermometer_R are kept; all other devices return
            // here.
            if (!"Thermometer_L".equals(device.getName()) && !"Thermometer_R".equals(device.getName())) {
                return;
            }
            byte[] scanRecord = result.getScanRecord().getBytes();
            scanedValidDevice(scanRecord, device, result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.w("【onBatchScanResults】", "size:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.w("【onScanFailed】", "errorCode:" + errorCode);
            // A failed scan stops without uploading partial results.
            tryStopBLEScan();
        }
    };

    boolean isCheckedPermission = false;

    /**
     * Scans as soon as every permission from Permit.getAll() is granted. Otherwise the first call
     * requests them (request code 666) and later calls only show a toast, because
     * isCheckedPermission is never reset for this activity instance.
     */
    public synchronized void checkPermission() {
        if (Permit.isGranted(Permit.getAll())) {
            scanDevice();
        } else {
            if (isCheckedPermission) {
                showToast(R.string.no_progress_please_set);
            } else {
                isCheckedPermission = true;
                ActivityCompat.requestPermissions(this, Permit.getAll(), 666);
            }
        }
    }

    /**
     * Opens the system Bluetooth settings with request code 30; if no activity handles the intent,
     * the exception is printed and nothing else happens. onResume refreshes the panel when the
     * user comes back.
     */
    void btn_open_bt() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(i, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like btn_open_bt, but opens the location settings.
     */
    void btn_open_lbs() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(i, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes the step-one panel; the result code and data are not used.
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


}
