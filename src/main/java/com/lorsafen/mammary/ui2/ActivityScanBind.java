/*
 * Screen that pairs a left and a right BLE sensor with the user's account in one of two ways: a
 * timed BLE scan whose results go to a server that picks the pair, or entering or QR-scanning one
 * serial number at a time. In scan mode, scanDevice starts the scanner and a 100-step timer.
 * Advertisements from devices named Thermometer_L or Thermometer_R collect in two address-keyed
 * maps, and when the timer reaches 100, stopScan posts them through commitScanedDevices, whose
 * two-device reply drives tryConnnectDevice. In QR mode, btn_bind_device_sn reads the side from
 * the serial, queryDevice resolves its MAC and bindDevice records the binding. Broadcast receivers
 * and onResume call refreshView, which enables the monitoring button only while both sides are
 * connected; network calls run on new threads and first need a token from mApp.
 */
package com.lorsafen.mammary.ui2;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.bean.ScanedDevice;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.Permit;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.renmenia.bluetooth.BDevice;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.utils.BKit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

@EActivity(R.layout.activity_scan_bind)
public class ActivityScanBind extends BaseActivity {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    @ViewById(R.id.btn_show_chart)
    Button btn_show_chart;


    @ViewById(R.id.tv_title_1)
    TextView tv_title_1;

    @ViewById(R.id.tv_title_2)
    TextView tv_title_2;


    @ViewById(R.id.ll_step1)
    LinearLayout ll_step1;

    @ViewById(R.id.btn_open_bt)
    Button btn_open_bt;

    @ViewById(R.id.btn_open_lbs)
    Button btn_open_lbs;


    @ViewById(R.id.ll_auto_scan)
    LinearLayout ll_auto_scan;

    @ViewById(R.id.tv_bind_status_left_val)
    TextView tv_bind_status_left_val;

    @ViewById(R.id.tv_bind_status_right_val)
    TextView tv_bind_status_right_val;


    @ViewById(R.id.ll_scan_qrcode)
    LinearLayout ll_scan_qrcode;

    @ViewById(R.id.btn_bind_device_sn)
    Button btn_bind_device_sn;

    @ViewById(R.id.et_device_sn)
    EditText et_device_sn;

    /**
     * Snapshot of the scan results sent to the server; it is cleared and refilled on each commit
     * and then read by the background upload thread.
     */
    ArrayList<ScanedDevice> commitDevices = new ArrayList<>();

    /**
     * Latest advertising data per device, keyed by address; TreeMap ordering means the uploaded
     * list is sorted by address. It is cleared at the start of every scan.
     */
    TreeMap<String, DeviceBroadcast> scanedDevices = new TreeMap<>();
    /**
     * BluetoothDevice objects keyed the same way as scanedDevices, so tryConnnectDevice can look
     * both up by the MACs the server returns.
     */
    TreeMap<String, BluetoothDevice> deviceMap = new TreeMap<>();

    /**
     * True from startScan until the scan ends; whether it is still true when stopScan runs decides
     * if the results are uploaded.
     */
    boolean isScanning = false;

    /**
     * 扫描时间，动态计算
     */
    int progress = 0;
    /**
     * Timer period in milliseconds, set in scanDevice so that 100 ticks span the configured scan
     * time.
     */
    long progress_step = 0;
    Timer timer;
    TimerTask timerTask;

    /**
     * 设置过滤条件
     */
    private List<ScanFilter> mScanFilters;
    /**
     * 扫描设置
     */
    private ScanSettings mScanSettings;
    /**
     * Every advertisement reaches this callback because mScanFilters is empty; only the two sensor
     * names are kept, and devices without a name are ignored.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (TextUtils.isEmpty(device.getName())) return;
            if ("Thermometer_L".equals(device.getName())
                    || "Thermometer_R".equals(device.getName())) {
                // The raw advertising record is passed on unparsed together with the signal
                // strength.
                byte[] data = result.getScanRecord().getBytes();
                scanedValidDevice(data, device, result.getRssi());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batched results are only logged; with no report delay set, matches arrive through
            // onScanResult instead.
            Log.w("【onBatchScanResults】", "size:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.w("【onScanFailed】", "errorCode:" + errorCode);
            // tryStopBLEScan clears isScanning before stopScan, so a failed scan stops without
            // uploading anything.
            tryStopBLEScan();
        }
    };


    /**
     * isCheckedPermission limits the system permission request to once per instance; isLeftSide
     * holds the side read from the fourth serial character and is used by queryDevice, bindDevice
     * and rescanConfirm.
     */
    boolean isCheckedPermission = false, isLeftSide = true;

    /**
     * Drives the progress bar: each tick runs on the UI thread and adds 1, and at exactly 100
     * onScanStop ends the scan and uploads. Any earlier timer is first handed to Kit.stopTimer and
     * progress is reset to 0.
     */
    private void startTimer() {
        Kit.stopTimer(timer);
        progress = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress++;
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            onScanStop();
                        }
                    }
                });
            }
        };
        // Starts immediately and repeats every progress_step; Timer.schedule requires a positive
        // period, so the configured scan time must be at least 100. Example: 15000 gives 150 ms
        // ticks, so the scan lasts about 15 s.
        timer.schedule(timerTask, 0, progress_step);
    }

    /**
     * Runs once the views are bound, before onResume. The scanner filters and settings are built
     * here for scanDevice. If the shop is in QR mode the screen switches to it, and onResume's
     * checkPermission then does not start a scan.
     */
    @AfterViews
    void onAfterViews() {

        initView();
        initScanFilters();
        initScanSettings();

        initConfig();
        refreshView();

        if (mApp.shopInfo.isScanQRCodeMode()) {
            tv_title_2();
        }
    }

    private void initView() {
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStopBLEScan();
                finish();
            }
        });
        // Any edit to the serial, whether typed or set from a QR result, clears isScaned and
        // enables binding only while the field is non-empty.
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
                btn_bind_device_sn.setEnabled(!TextUtils.isEmpty(et_device_sn.getText()));
            }
        });
    }

    /**
     * With both sides connected, the setup step hides and the chart button is enabled. The success
     * dialog appears only when the button was disabled before, so repeated status broadcasts do
     * not show it again. Otherwise the button is disabled, and the setup step shows a button for
     * Bluetooth and one for location whenever that service is off.
     */
    void refreshView() {
        if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            ll_step1.setVisibility(View.GONE);
            if (!btn_show_chart.isEnabled()) {
                btn_show_chart.setEnabled(true);
                showNoteDialog(getString(R.string.device_connect_success), "", getString(R.string.confirm));

            }
        } else {
            boolean isEnableBt = isBluetoothEnable();
            boolean isEnableLBS = isLocServiceEnable();

            if (isEnableBt && isEnableLBS) {
                ll_step1.setVisibility(View.GONE);
            } else {
                ll_step1.setVisibility(View.VISIBLE);
                btn_open_bt.setVisibility(isEnableBt ? View.GONE : View.VISIBLE);
                btn_open_lbs.setVisibility(isEnableLBS ? View.GONE : View.VISIBLE);
            }
            btn_show_chart.setEnabled(false);
        }
        // The bind labels come from the cached binding and do not depend on the connection state
        // above.
        tv_bind_status_left_val.setText(mApp.isLeftUnbind() ? "" : getString(R.string.on_device_bind));
        tv_bind_status_right_val.setText(mApp.isRightUnbind() ? "" : getString(R.string.on_device_bind));
    }

    /**
     * Toggles the scan. With Bluetooth off, it offers the settings screen and returns. Otherwise,
     * and only while tv_title_2 is visible, a running scan is stopped and uploaded, or a new one
     * starts with cleared maps. tryConnnectDevice hides tv_title_2, so after a connection attempt
     * this method does nothing.
     */
    void scanDevice() {
        if (!isBluetoothEnable()) {
            showConfirmDialog(getString(R.string.error_bluetooth_not_open), 3, new OnShowConfirmListener() {
                @Override
                public void onConfirm() {
                    btn_open_bt();
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }

        if (tv_title_2 != null && tv_title_2.getVisibility() == View.VISIBLE) {
            if (isScanning) {
                onScanStop();
            } else {
                // Long division: a configured value of 15000 gives 150, and anything below 100
                // gives 0.
                progress_step = mApp.shopInfo.getScanSecond() / 100L;

                isScanning = true;
                scanedDevices.clear();
                deviceMap.clear();
                // The timer starts before the scanner, so the 100-tick limit ends the scan even
                // when no device is seen.
                startTimer();
                Log.w(TAG, "BLE startScan");
                // Uses the filters and settings built in onAfterViews; results arrive in
                // mScanCallback.
                bluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mScanCallback);
            }
        }
    }

    /**
     * stopScan runs while isScanning is still true, which is what makes it upload; the flag is
     * cleared only afterwards.
     */
    void onScanStop() {
        if (isScanning) {
            stopScan();
            isScanning = false;
        }
    }

    /**
     * Synchronized on the activity. It uploads only when called with isScanning true, then stops
     * the scanner and the timer and resets the bar; any exception is logged and swallowed.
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
     * Converts every recorded broadcast to a ScanedDevice and posts the list from a new thread.
     * Without a token it only requests one, and these results are dropped. Success with exactly
     * two bound devices connects them, index 0 as left and 1 as right. Success with any other data
     * shows the message with a rescan option, and failure goes to showBindDeviceError.
     */
    private void commitScanedDevices() {
        commitDevices.clear();
        for (DeviceBroadcast device : scanedDevices.values()) {
            commitDevices.add(new ScanedDevice(device));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mApp.getTokenObject() == null) {
                    mApp.getToken();
                    return;
                }

                String Json = new Gson().toJson(commitDevices);
                long timestamp = StringUtils.getHttpTimeMillis();
                // The signature covers the access token, the timestamp sent with the request and
                // the Gson JSON of the list.
                String encryption_sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, Json);
                subscription = mApp.getHttpBuilder().getService()
                        .scanedDevice(commitDevices, timestamp, "/api/device/scanedDevice",
                                "100001", mApp.getTokenObject().getAccess_token(),
                                "1.0", Constant.Lang, encryption_sign)
                        .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                            @Override
                            public void next(BaseBean<UserInfo> resp) {
                                if (resp.isSuccess()) {
                                    if (resp.getData() != null && resp.getData().bind_device != null
                                            && !resp.getData().bind_device.isEmpty() && resp.getData().bind_device.size() == 2) {
                                        tryConnnectDevice(resp.getData().bind_device, false);
                                    } else {
                                        showErrorMessage(resp.getMessage());
                                    }
                                } else {
                                    showBindDeviceError(resp);
                                }
                            }

                            @Override
                            public void error(Throwable ex) {
                                showNetError(ex);
                            }
                        });
            }
        }).start();
    }

    /**
     * Confirming calls scanDevice, which starts a new scan only if tv_title_2 is still visible;
     * exceptions while showing the dialog are swallowed.
     */
    void showErrorMessage(String message) {
        try {
            showConfirmDialog(message, 3, new OnShowConfirmListener() {
                @Override
                public void onConfirm() {
                    scanDevice();
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ArrayList<ScanedDevice> getTestData() {
        ArrayList<ScanedDevice> commitDevices2 = new ArrayList<>();
        ScanedDevice device2 = new ScanedDevice();
        device2.mac = "BA034A13BB6D";
        device2.sn = "841101001102";
        commitDevices2.add(device2);
        ScanedDevice device3 = new ScanedDevice();
        device3.mac = "BA033C554B19";
        device3.sn = "841001015121";
        commitDevices2.add(device3);
        return commitDevices2;
    }

    /**
     * Index 0 is cached as the left device and index 1 as the right. With sav_device true, the app
     * connects from its cache. Otherwise it connects directly using the BluetoothDevice and
     * broadcast type from this scan, so each MAC must be a key in both maps. A list shorter than
     * two throws before anything is cached; a MAC missing from the maps throws after both sides
     * are cached. Either way the exception message is shown as a toast.
     */
    void tryConnnectDevice(ArrayList<ScanedDevice> commitDevices, boolean sav_device) {
        try {

            // Hiding tv_title_2 makes later scanDevice calls do nothing on this screen.
            tv_title_2.setVisibility(View.GONE);
            String mac1 = commitDevices.get(0).mac;
            String sn1 = commitDevices.get(0).sn;

            String mac2 = commitDevices.get(1).mac;
            String sn2 = commitDevices.get(1).sn;
            Log.e(TAG, getString(R.string.device_connect_state_connecting) + " L:" + mac1 + " R:" + mac2);
            showToast(getString(R.string.device_connect_state_connecting) + " L:" + mac1 + " R:" + mac2);

            mApp.cacheDeviceInfo(true, sn1, mac1);
            mApp.cacheDeviceInfo(false, sn2, mac2);

            if (sav_device) {
                mApp.connectDevice();
            } else {
                mApp.directConnect(deviceMap.get(mac1), scanedDevices.get(mac1).type,
                        deviceMap.get(mac2), scanedDevices.get(mac2).type);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(ex.getMessage());
        }
    }

    /**
     * Low-latency scanning; from API 23 on, aggressive matching and a callback for every matching
     * advertisement, so repeated packets keep updating scanedDevices.
     */
    private void initScanSettings() {
        if (mScanSettings == null) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setMatchMode(android.bluetooth.le.ScanSettings.MATCH_MODE_AGGRESSIVE);
                //扫描回调回来的类型是BATCH还是BROADCAST
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            mScanSettings = builder.build();
        }
    }

    /**
     * An empty filter list lets the scanner report all devices, and onScanResult does the name
     * filtering.
     */
    private void initScanFilters() {
        if (mScanFilters == null) {
            mScanFilters = new ArrayList<>();
        }
    }


    /**
     * Stops a running scanner without uploading, because tryStopBLEScan clears isScanning first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tryStopBLEScan();
    }

    /**
     * Clears the flag before calling stopScan, so results are discarded rather than uploaded.
     * Back, toolbar navigation, destroy, scan failure and switching to QR mode all use it.
     */
    void tryStopBLEScan() {
        if (isScanning) {
            isScanning = false;
            stopScan();
        }
    }

    /**
     * Back also stops a running scan, without uploading, before closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryStopBLEScan();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records a newly found device's broadcast, or updates the one already seen.
     */
    private synchronized void scanedValidDevice(byte[] data, BluetoothDevice device, int rssi) {
        final String mac = device.getAddress();
        Log.d("【scaned】" + mac, device.getName() + " " + rssi + " " + BKit.byte2List(data));
        // Addresses are the map keys, so a repeated advertisement updates the stored
        // DeviceBroadcast instead of adding an entry; only the first sighting stores the
        // BluetoothDevice.
        if (scanedDevices.containsKey(mac)) {
            scanedDevices.get(mac).updateDB(data, rssi);
        } else {
            DeviceBroadcast db = new DeviceBroadcast(data, device, rssi, 0L);
            scanedDevices.put(mac, db);
            deviceMap.put(mac, device);
            Log.w("【scaned】" + mac, device.getName() + " " + rssi + " " + BKit.byte2List(data));
        }
    }

    /**
     * A connection status change from either sensor refreshes the screen, which is how
     * btn_show_chart becomes enabled.
     */
    @Receiver(actions = BDevice.Device_Status_changed)
    public void onStatusChanged(Intent intent) {
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }

    /**
     * Sampling changes also refresh the screen.
     */
    @Receiver(actions = BDevice.Device_Sampling_changed)
    public void onSamplingChanged(Intent intent) {
        intent.getBooleanExtra("isLeft", true);
        refreshView();
    }


    /**
     * Runs startMonitoring off the UI thread; refreshView keeps the button enabled only while both
     * sides are connected.
     */
    @Click
    void btn_show_chart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startMonitoring();
            }
        }).start();
    }

    /**
     * Creates a report with an empty JSON body, signed like the other calls. The server message is
     * shown either way. On success the task id is saved and the activity finishes with result code
     * RESULT_FIRST_USER + 1, which is 2.
     */
    private void startMonitoring() {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        JsonObject param2 = new JsonObject();
        long timestamp = StringUtils.getHttpTimeMillis();
        String encryption_sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, param2.toString());
        subscription = mApp.getHttpBuilder().getService()
                .startMonitoring(param2, timestamp, "/api/report/create_report",
                        "100001", mApp.getTokenObject().getAccess_token(),
                        "1.0", Constant.Lang, encryption_sign)
                .subscribe(new RxSubscriber<BaseBean<Report>>() {
                    @Override
                    public void next(BaseBean<Report> resp) {
                        ActivityScanBind.this.showToast(resp.getMessage());
                        if (resp.isSuccess()) {
                            mApp.saveTaskId("" + resp.getData().taskid);
                            setResult(Activity.RESULT_FIRST_USER + 1);
                            finish();
                        }
                    }

                    @Override
                    public void error(Throwable ex) {
                        showNetError(ex);
                    }
                });
    }


    /**
     * Both settings screens use request code 30, so onOpenBluetoothResult refreshes the view when
     * the user returns.
     */
    @Click
    void btn_open_bt() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivityForResult(intent, 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click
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

    /**
     * The result code is ignored; refreshView checks Bluetooth and location state directly.
     */
    @OnActivityResult(30)
    void onOpenBluetoothResult(int resultCode, Intent data) {
        refreshView();
    }

    /**
     * Each resume rechecks adapters and permissions. In auto-scan mode with all permissions
     * granted, this calls scanDevice, which stops an already running scan rather than starting
     * another.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();

        refreshView();
        checkPermission();
    }


    /**
     * Missing permissions are requested once per instance; later calls without them only show a
     * toast. With every permission granted, auto-scan mode starts a scan on every resume.
     */
    public synchronized void checkPermission() {
        // The same Permit.getAll() set is checked and requested, so one missing permission
        // triggers a request for the whole set.
        if (Permit.isGranted(Permit.getAll())) {
            if (isScanDeviceMode) {
                scanDevice();
            }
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
     * Any denial for request 666 shows a toast; a full grant triggers nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 666) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.no_progress_please_set);
                    return;
                }
            }
        } else if (requestCode == 666 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(ActivityScanBind.this, CaptureActivity.class), 888);
            } else {
                showToast(R.string.turn_on_permissions);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True in auto-scan mode and false in QR mode; checkPermission starts a scan only when it is
     * true.
     */
    boolean isScanDeviceMode = true;

    /**
     * Selecting the auto-scan tab also toggles the scan through scanDevice.
     */
    @Click
    void tv_title_1() {
        toAutoScanMode();
        scanDevice();
    }

    void toAutoScanMode() {
        isScanDeviceMode = true;
        ll_auto_scan.setVisibility(View.VISIBLE);
        ll_scan_qrcode.setVisibility(View.GONE);
        setTitleClick(tv_title_1, true);
        setTitleClick(tv_title_2, false);
    }

    /**
     * Marks the selected tab with bold text and the underline background; the other tab gets
     * normal text and no background.
     */
    void setTitleClick(TextView tv, boolean isClicked) {
        if (isClicked) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setBackgroundResource(R.drawable.title_underline);
        } else {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setBackground(null);
        }
    }

    @Click
    void tv_title_2() {
        toScanQRCodeMode();
    }

    /**
     * Stops any running scan without uploading before showing the serial entry panel.
     */
    void toScanQRCodeMode() {
        tryStopBLEScan();
        isScanDeviceMode = false;
        ll_auto_scan.setVisibility(View.GONE);
        ll_scan_qrcode.setVisibility(View.VISIBLE);
        setTitleClick(tv_title_1, false);
        setTitleClick(tv_title_2, true);
    }

    /**
     * Opens the QR scanner only when hasCameraPermission returns true; the result comes back to
     * onOpenCameraResult under code 888.
     */
    void scanQRCode() {
        if (hasCameraPermission()) {
            startActivityForResult(new Intent(ActivityScanBind.this, CaptureActivity.class), 888);
        }
    }

    /**
     * On success the scanned text fills the field. isScaned is set after setText because the
     * TextWatcher clears it, and binding then starts at once.
     */
    @OnActivityResult(888)
    void onOpenCameraResult(int resultCode, Intent data) {
        //扫二维码
        if (resultCode == RESULT_OK) {
            et_device_sn.setText(data.getStringExtra("data"));
            et_device_sn.setSelection(et_device_sn.getText().length());
            isScaned = true;
            btn_bind_device_sn();
        }
    }

    /**
     * True only when the current serial came from a QR scan; it decides whether bindDevice offers
     * to scan the other side.
     */
    boolean isScaned = false;

    /**
     * The fourth character of the trimmed serial picks the side: '1' is left and '0' is right. Any
     * other character, or a serial shorter than 4 characters, is rejected. Example: "abc1xyz"
     * gives '1', so left. Without a token, only a token request is made.
     */
    @Click
    void btn_bind_device_sn() {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        String device_sn = et_device_sn.getText().toString().trim();
        if (device_sn.length() >= 4) {
            String s_lr = device_sn.substring(3, 4);
            if (s_lr.equals("1") || s_lr.equals("0")) {
                isLeftSide = s_lr.equals("1");
                queryDevice(device_sn);
            } else {
                showToast(R.string.error_device_sn);
            }
        } else {
            showToast(R.string.error_device_sn);
        }
    }

    /**
     * Looks the serial up with its side on a new thread. Exactly one result means the serial is
     * known, and its MAC goes to bindDevice. An empty or multi-entry result switches back to
     * auto-scan and rechecks permissions, which can start a scan. The token is read here
     * unchecked; btn_bind_device_sn checks for it before calling.
     */
    void queryDevice(String device_sn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject param2 = new JsonObject();
                param2.addProperty("device_id", device_sn);

                param2.addProperty("lr", isLeftSide ? 1 : 0);

                long timestamp = StringUtils.getHttpTimeMillis();
                String encryption_sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, param2.toString());
                mApp.getHttpBuilder().getService()
                        .queryDevice(param2, timestamp, "/api/device/queryDevice",
                                "100001", mApp.getTokenObject().getAccess_token(),
                                "1.0", Constant.Lang, encryption_sign)
                        .subscribe(new RxSubscriber<BaseBean<ArrayList<TestInfo80>>>() {
                            @Override
                            public void next(BaseBean<ArrayList<TestInfo80>> resp) {

                                if (resp.isSuccess()) {
                                    if (resp.getData() != null && !resp.getData().isEmpty() && resp.getData().size() == 1) {
                                        bindDevice(device_sn, resp.getData().get(0).mac);
                                    } else {
                                        showToast(R.string.error_device_sn);
                                        isScanDeviceMode = true;
                                        toAutoScanMode();
                                        checkPermission();
                                    }
                                } else {
                                    showToast(resp.getMessage());
                                }
                            }

                            @Override
                            public void error(Throwable ex) {
                                showNetError(ex);
                            }
                        });
            }
        }).start();
    }

    /**
     * Binds one side: the serial goes into device_id_left or device_id_right according to
     * isLeftSide. On success the side is cached, and the returned user info replaces the stored
     * one with the local password copied over. If both sides are now bound, the monitoring guide
     * opens from the main activity with request 20 and this screen closes.
     */
    private void bindDevice(String device_sn, String mac) {
        if (mApp.getTokenObject() == null) {
            mApp.getToken();
            return;
        }
        JsonObject param2 = new JsonObject();
        if (isLeftSide) {
            param2.addProperty("device_id_left", device_sn);
        } else {
            param2.addProperty("device_id_right", device_sn);
        }
        long timestamp = StringUtils.getHttpTimeMillis();
        String encryption_sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), timestamp, param2.toString());

        mApp.getHttpBuilder().getService()
                .bindDevice(param2, timestamp, "/api/device/bindDevice",
                        "100001", mApp.getTokenObject().getAccess_token(),
                        "1.0", Constant.Lang, encryption_sign)
                .subscribe(new RxSubscriber<BaseBean<UserInfo>>() {
                    @Override
                    public void next(BaseBean<UserInfo> resp) {
                        if (resp.isSuccess()) {
                            showToast(resp.getMessage());

                            mApp.cacheDeviceInfo(isLeftSide, device_sn, mac);
                            resp.getData().setPassword(mApp.getUserInfo().getPassword());
                            mApp.setUserInfo(resp.getData());

                            // With a side still unbound, only a QR-scanned serial leads to the
                            // prompt to scan the other side; a typed serial just stays on the
                            // screen.
                            if (mApp.isLeftUnbind() || mApp.isRightUnbind()) {
                                if (isScaned) {
                                    rescanConfirm();
                                }
                            } else {
                                ActivityMonitoringGuide_.intent(mApp.getMainActivity()).startForResult(20);
                                finish();
                            }

                        } else {
                            showBindDeviceError(resp);
                        }
                    }

                    @Override
                    public void error(Throwable ex) {
                        showNetError(ex);
                    }
                });
    }

    /**
     * The message names the side just bound, using the left string when isLeftSide is true;
     * confirming opens the QR scanner.
     */
    void rescanConfirm() {
        showConfirmDialog(isLeftSide ? getString(R.string.notice_rescan_confirm_left) :
                        getString(R.string.notice_rescan_confirm_right),
                3,
                new OnShowConfirmListener() {
                    @Override
                    public void onConfirm() {
                        scanQRCode();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Chooses the dialog by server error code. For 2 or 3 with a service_phone list, it shows the
     * message plus the service number, dialling the first number on confirm and closing on cancel.
     * For 4, confirm switches to QR mode and cancel rescans; for 5, confirm rescans and cancel
     * closes. Any other code, or 2 or 3 without phones, shows a plain dialog, and exceptions while
     * building dialogs are swallowed.
     */
    void showBindDeviceError(BaseBean<UserInfo> resp) {
        try {
            if (resp.getError() == 2 || resp.getError() == 3) {
                if (resp.getData() != null && resp.getData().service_phone != null) {
                    showConfirmDialog((resp.getMessage() + "\n" + resp.getData().getServicePhone()).trim(), 3, new OnShowConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // An empty phone list makes confirm do nothing.
                            if (!resp.getData().service_phone.isEmpty()) {
                                toCallPhone(resp.getData().service_phone.get(0).phone.trim());
                            }
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                } else {
                    showCenterDialog("", resp.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            } else if (resp.getError() == 4) {
                showConfirmDialog(resp.getMessage(), getString(R.string.confirm), getString(R.string.rescan), new OnShowConfirmListener() {
                    @Override
                    public void onConfirm() {
                        tv_title_2();
                    }

                    @Override
                    public void onCancel() {
                        scanDevice();
                    }
                });
            } else if (resp.getError() == 5) {
                showConfirmDialog(resp.getMessage(), 3, new OnShowConfirmListener() {
                    @Override
                    public void onConfirm() {
                        scanDevice();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            } else {
                showCenterDialog("", resp.getMessage(), getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initConfig() {

    }
}
