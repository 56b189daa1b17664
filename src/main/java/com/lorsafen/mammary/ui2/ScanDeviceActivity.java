/*
 * Finds nearby Bluetooth LE devices advertising as Thermometer_L or Thermometer_R, lists those
 * whose broadcast parses as DeviceType.MH80NX, and opens a test screen for the device the user
 * confirms. A scan runs for up to 30 seconds: mScanCallback fills scanedDevices and deviceMap,
 * both keyed by address, and a one-second timer redraws the list from scanedDevices. A QR code can
 * also be scanned to fetch a device's record by SN from the server and show it in a dialog. A
 * picked CSV file is split into two lists by DeviceInfo.isAuth and written to the history
 * database. Scanning needs the six permissions in checkPermission and Bluetooth switched on, so
 * every scan start passes through btn_scan_device.
 */
package com.lorsafen.mammary.ui2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.DeviceBroadcastAdapter;
import com.lorsafen.mammary.bean.DeviceTestResult;
import com.lorsafen.mammary.bean.TestInfo80;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.interfaces.OnShowConfirmListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.Kit;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.utils.BKit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

@EActivity(R.layout.activity_scan_device)
public class ScanDeviceActivity extends BaseActivity {

    /**
     * Views are bound by name from activity_scan_device, so each field name must match a view id
     * in that layout.
     */
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView title;

    @ViewById
    ListView lv_result;
    @ViewById
    Button btn_scan_device;

    @ViewById
    Button btn_scan_qrcode;

    /**
     * Tells onScanClick whether a tap starts or stops a scan, and tells the item click, onDestroy
     * and other callers whether a running scan must be stopped first.
     */
    boolean isScanning = false;
    /**
     * Created while the activity is constructed, so its posts run on the main thread; the timer
     * task and the scan timeout both depend on that to touch views.
     */
    Handler mHandler = new Handler();
    Timer timer;

    DeviceBroadcastAdapter adapter = null;
    /**
     * Latest broadcast per device address; a TreeMap keeps the list sorted by address, and the
     * adapter is handed the live values() view.
     */
    TreeMap<String, DeviceBroadcast> scanedDevices = new TreeMap<>();
    /**
     * Holds the BluetoothDevice for each address in scanedDevices, so the confirmed item can hand
     * the real device to the test screen.
     */
    TreeMap<String, BluetoothDevice> deviceMap = new TreeMap<>();

    private BluetoothAdapter mBluetoothAdapter;
    private List<ScanFilter> mScanFilters;
    private ScanSettings mScanSettings;

    /**
     * Sets up scan settings before anything can start a scan, wires the toolbar and list, then
     * starts a scan at once through btn_scan_device, which may instead ask for permissions or for
     * Bluetooth.
     */
    @AfterViews
    void onAfterViews() {

        initScanFilters();
        initScanSettings();

        // The toolbar's navigation click goes to the login screen and closes this one.
        initToolbar(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin_.intent(context).start();
                finish();
            }
        });

        title.setText("成品检测");
        // The adapter starts on the values() view of scanedDevices, which is empty until a scan
        // fills it.
        adapter = new DeviceBroadcastAdapter(context, scanedDevices.values());
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceBroadcast item = (DeviceBroadcast) adapter.getItem(position);
                onDeviceBroadcastItemClick(item);
            }
        });

        btn_scan_device();
    }

    /**
     * Items the broadcast marks as not enabled only raise a toast; enabled ones first stop a
     * running scan so no further results change the list while the confirm dialog is open.
     */
    private void onDeviceBroadcastItemClick(DeviceBroadcast deviceBroadcast) {
        if (deviceBroadcast.isEnable()) {

            if (isScanning) onScanStop();

            this.confirmConnectDevice(deviceBroadcast);
        } else {
            showToast("无法识别的设备：" + deviceBroadcast.getName());
        }
    }


    /**
     * Set after any denial so onResume stops requesting again; without it, each return from the
     * system permission prompt would ask once more.
     */
    private boolean permissionDenied = false;

    @Override
    public void onResume() {
        if (!permissionDenied) checkPermission();
        super.onResume();
    }

    /**
     * Returns true only when all six permissions are granted; otherwise it starts one request for
     * all six and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        if (checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_BT_RWES);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denied entry marks the request as denied and returns before super is called. An
        // empty grantResults array, as when the prompt is dismissed, skips the loop and goes
        // straight to a new scan, whose checkPermission then asks again.
        if (requestCode == RC_BT_RWES) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                    showToast(R.string.no_progress_please_set);
                    return;
                }
            }
            permissionDenied = false;
            btn_scan_device();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only the list refresh timer stops here; a running scan keeps going until its timeout, a stop
     * tap or onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        Kit.stopTimer(timer);
    }

    /**
     * Replaces any earlier timer so two refresh loops never run together. The task starts at once
     * and repeats every 1000 ms, and posts through mHandler because TimerTask runs on its own
     * thread.
     */
    private void startTimer() {
        Kit.stopTimer(timer);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setDatas(scanedDevices.values());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isScanning) onScanStop();
    }

    /**
     * The scanner returns the code under the "data" extra; it is trimmed and the lookup runs on a
     * new thread.
     */
    @OnActivityResult(RC_Capture)
    void onScanQRCodeResult(int resultCode, Intent data) {
        Log.e("【onScanQRCodeResult】", "resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            final String deviceSN = data.getStringExtra("data").trim();
            Log.e("【onScanQRCodeResult】", "deviceSN:" + deviceSN);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDeviceInfoBySN(deviceSN);
                }
            }).start();

        }
    }

    /**
     * Builds the signed request for /api/service/getDevice: the signature comes from
     * MD5Utils.getSign over the access token and the request time, and device_id is the scanned
     * SN. A successful reply goes to showDeviceInfo, an unsuccessful one shows its msg, and a
     * transport error goes to showNetError.
     */
    void getDeviceInfoBySN(String sn) {
        long timeMillis = StringUtils.getHttpTimeMillis();
        String appkey = "";
        String router = "/api/service/getDevice";
        String app_id = "YOUR_APP_ID";
        String access_token = mApp.getTokenObject().getAccess_token();
        String v = "1.0";
        String lang = Constant.Lang;
        String signature = MD5Utils.getSign(access_token, timeMillis, "");
        String device_id = sn;
        subscription = mApp.getHttpBuilder().getService().getDevice(appkey, timeMillis, router,
                app_id, access_token, v, lang, signature, device_id)
                .subscribe(new RxSubscriber<DeviceTestResult>() {
                    @Override
                    public void error(Throwable ex) {
                        showNetError(ex);
                    }

                    @Override
                    public void next(DeviceTestResult appConfig) {
                        if (appConfig.isSuccess()) {
                            showDeviceInfo(appConfig.data);
                        } else {
                            showToast(appConfig.msg);
                        }
                    }
                });
    }

    /**
     * Each judge field maps 1 to 合格 and any other value, for example 0 or 2, to 不合格.
     */
    void showDeviceInfo(TestInfo80 dev) {
        StringBuffer sb = new StringBuffer();
        sb.append("设备名称：" + dev.device_name)
                .append("\n设备  SN：" + dev.device_id)
                .append("\n设备地址：" + dev.mac)
                .append("\n设备左右：" + dev.lr)
                .append("\n广播数量：" + dev.bcst_count)
                .append("\n信号强度：" + dev.rssi)
                .append("\n硬件版本：" + dev.soft_ver)
                .append("\n固件版本：" + dev.hard_ver)
                .append("\n电    量：" + dev.bat)
                .append("\n体    温：" + dev.temperature)
                .append("\n湿    度：" + dev.humidity)
                .append("\n室    温：" + dev.env_temp);

        sb.append("\n\n")
                .append("固件代号：" + dev.hard_id)
                .append("\n灯号判断：" + (dev.light_judge == 1 ? "合格" : "不合格"))
                .append("\n外观判断：" + (dev.out_judge == 1 ? "合格" : "不合格"))
                .append("\n开关判断：" + (dev.on_judge == 1 ? "合格" : "不合格"));


        sb.append("\n")
                .append("\n广播内容：" + dev.bcst_bytes);

        showNoteDialog("设备信息", sb.toString(), "关闭");
    }


    /**
     * Returns only when the result is not OK and Bluetooth is off; an OK result, or a cancelled
     * test with Bluetooth on, starts a new scan.
     */
    @OnActivityResult(RC_TestDevice)
    void onTestDeviceFinish(int resultCode) {
        if (resultCode != Activity.RESULT_OK && !isBluetoothEnable()) return;
        btn_scan_device();
    }


    private long backTime;

    /**
     * Back needs a second press within 2000 ms to close. With a first press at 0 ms, a press at
     * 1500 ms finishes the activity, while a press at 2500 ms shows the toast again and restarts
     * the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - backTime) > 2000) {
                backTime = System.currentTimeMillis();
                showToast(R.string.press_again_exit);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click
    void btn_scan_qrcode() {
        if (hasCameraPermission())
            startActivityForResult(new Intent(this, CaptureActivity.class), RC_Capture);
    }

    /**
     * Every scan start or stop goes through here: missing permissions are requested first, and a
     * Bluetooth adapter that is off or absent leads to the enable prompt. Both of these return
     * without scanning.
     */
    @Click
    void btn_scan_device() {
        if (!checkPermission()) return;
        // isBluetoothEnable also stores the current adapter in mBluetoothAdapter, which
        // onScanClick uses without a null check, so this check must run before it.
        if (!isBluetoothEnable()) {
            showOpenBLE();
            return;
        }
        onScanClick();
    }

    /**
     * Resets the button and list colours, stops the refresh timer, then stops the scan and its
     * timeout.
     */
    void onScanStop() {
        isScanning = false;
        btn_scan_device.setText("搜索设备");
        btn_scan_device.setBackgroundResource(android.R.color.holo_green_light);
        lv_result.setBackgroundColor(getColor(R.color.gray2));
        Kit.stopTimer(timer);

        stopScan();
    }


    /**
     * Removing scanTimeOutTimer keeps an early stop from being followed by a second onScanStop 30
     * seconds later. Exceptions from the scanner, for example when getBluetoothLeScanner returns
     * null, are printed and ignored.
     */
    public void stopScan() {
        try {
            mHandler.removeCallbacks(scanTimeOutTimer);
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initScanSettings() {
        if (mScanSettings == null) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            // Aggressive matching and CALLBACK_TYPE_ALL_MATCHES give a callback for each matching
            // advertisement, not only the first, and scanedValidDevice needs that to raise each
            // device's count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            mScanSettings = builder.build();
        }
    }

    /**
     * The list stays empty, so the system reports every advertiser and filtering happens by name
     * in mScanCallback.
     */
    private void initScanFilters() {
        if (mScanFilters == null) {
            mScanFilters = new ArrayList<>();
        }
    }


    /**
     * Refreshes mBluetoothAdapter on every call and is false when the device has no adapter.
     */
    @Override
    public boolean isBluetoothEnable() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }


    /**
     * 30 * 1000 = 30000 ms, the longest a scan runs before scanTimeOutTimer stops it.
     */
    private long scanMillis = 30 * 1000;
    private Runnable scanTimeOutTimer = new Runnable() {
        @Override
        public void run() {
            onScanStop();
        }
    };


    /**
     * Acts as a toggle. Starting clears both maps so the list begins empty, switches the button to
     * its stop look, starts the scan, and schedules the 30-second stop.
     */
    private synchronized void onScanClick() {
        if (isScanning) {
            onScanStop();
        } else {

            startTimer();
            isScanning = true;

            scanedDevices.clear();
            deviceMap.clear();
            btn_scan_device.setText("停止搜索");
            btn_scan_device.setBackgroundResource(android.R.color.holo_red_light);
            lv_result.setBackgroundColor(Color.WHITE);


            mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mScanCallback);

            mHandler.postDelayed(scanTimeOutTimer, scanMillis);

        }
    }

    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();

            // Advertisers without a name, or with any name other than the two thermometer names,
            // are dropped before the scan record is parsed.
            if (TextUtils.isEmpty(device.getName())) return;
            if (!"Thermometer_L".equals(device.getName()) && !"Thermometer_R".equals(device.getName()))
                return;
            byte[] scanRecord = result.getScanRecord().getBytes();

            scanedValidDevice(scanRecord, device, result.getRssi());

        }

        // Batched results are only logged and never reach the list.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.w("【onBatchScanResults】", "size:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.w("【onScanFailed】", "errorCode:" + errorCode);
            // The scan is ended through onScanStop, which also resets isScanning and the button.
            onScanStop();
        }
    };


    /**
     * Only broadcasts that DeviceBroadcast parses as MH80NX are kept. A repeat from a known
     * address replaces the stored broadcast but carries the count on: a stored count of 4 gives
     * the new entry 5. The list is redrawn at once as well as by the timer.
     */
    private void scanedValidDevice(byte[] scanRecord, BluetoothDevice device, int rssi) {
        String deviceAddress = device.getAddress();
        Log.d("【scaned】" + deviceAddress, device.getName() + " " + rssi + " " + BKit.byte2List(scanRecord));

        DeviceBroadcast deviceBroadcast = new DeviceBroadcast(scanRecord, device, rssi, 0);
        if (deviceBroadcast.type == DeviceType.MH80NX) {
            if (scanedDevices.containsKey(deviceAddress)) {
                deviceBroadcast.count = scanedDevices.get(deviceAddress).count + 1;
            }

            scanedDevices.put(deviceAddress, deviceBroadcast);
            deviceMap.put(deviceAddress, device);

            adapter.setDatas(scanedDevices.values());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * On confirm the BluetoothDevice for the broadcast's address is stored in the app and the test
     * screen starts under RC_TestDevice, so its result comes back to onTestDeviceFinish.
     */
    private void confirmConnectDevice(final DeviceBroadcast deviceBroadcast) {
        StringBuilder sb = new StringBuilder();
        sb.append(deviceBroadcast.getName());
        sb.append("\n").append(deviceBroadcast.getAddress());
        sb.append("\n").append(deviceBroadcast.getRssi()).append("dbm");

        showConfirmDialog("确认连接进行检测吗？\n" + sb.toString(), new OnShowConfirmListener() {
            @Override
            public void onConfirm() {
                mApp.setTestDevice(deviceMap.get(deviceBroadcast.getAddress()));
                TestDevice80Activity_.intent(context).deviceBroadcast(deviceBroadcast).startForResult(RC_TestDevice);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    private void showOpenBLE() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Uses request code 111, which is shared with the test screen. Its result therefore also
        // arrives in onTestDeviceFinish and reruns btn_scan_device unless Bluetooth is still off
        // after a declined request.
        startActivityForResult(enableIntent, RC_TestDevice);
    }


    /**
     * Lacking either storage permission, it asks for both and returns; the user has to tap again
     * once they are granted to open the picker.
     */
    @Click
    void btn_test_report() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/csv");
        startActivityForResult(Intent.createChooser(intent, "Open CSV"), RC_OpenCSV);
    }


    /**
     * A file URI gives its path straight away, but above API 19 getPath runs for every scheme and
     * its answer replaces that path. A null path stops the import with a toast.
     */
    @OnActivityResult(RC_OpenCSV)
    void onOpenCSVResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            String path = "";
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
                Log.e("RC_OpenCSV 1", "path: " + path);
            }

            if (Build.VERSION.SDK_INT > 19) {
                path = getPath(this, uri);
                Log.e("RC_OpenCSV 2", "path: " + path);
            } else {
                Log.e("RC_OpenCSV 3", "path: " + path);
            }

            Log.e("RC_OpenCSV", "path: " + path);
            if (path == null) {
                showToast("无法读取文件路径");
                return;
            }
            csv2DB(path);
        }
    }


    /**
     * Rows flagged isAuth go to the left MAC with flag 1 and the rest to the right MAC with flag
     * 0. Each MAC is taken from userInfo, with a fixed fallback when empty. Both lists are added
     * before dbManager.start runs, and nothing is written if readCSV fails.
     */
    void csv2DB(String path) {
        List<DeviceInfo> leftDatas = new ArrayList<>();
        List<DeviceInfo> rightDatas = new ArrayList<>();
        if (readCSV(path, leftDatas, rightDatas)) {

            String leftMac = mApp.userInfo.getMac_l();
            if (TextUtils.isEmpty(leftMac)) leftMac = "B4BC7C3F7467";

            String rightMac = mApp.userInfo.getMac_r();
            if (TextUtils.isEmpty(rightMac)) rightMac = "7C010A472CE5";


            Log.e("csv2DB", "leftDatas.size: " + leftDatas.size() + " leftMac" + leftMac
                    + " rightDatas.size: " + rightDatas.size() + " rightMac" + rightMac);

            mApp.dbManager.addHistory(leftDatas, leftMac, 1);
            mApp.dbManager.addHistory(rightDatas, rightMac, 0);
            mApp.dbManager.start();
        }
    }


    /**
     * For a content URI it reads the _data column of the first row; a null cursor, a missing
     * column or an empty result all end in null. Any other scheme also gives null.
     */
    public String getPath(final Context context, final Uri uri) {

        try {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {"_data"};
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Every row after the header must give five fields once split on commas, and buildByCSV
     * receives them in column order. A short row, or one whose trailing fields are empty and so
     * dropped by split, throws. So does an empty file at the header read. Each case shows the
     * message as a toast and returns false, leaving rows read so far in the lists.
     */
    public boolean readCSV(String path, List<DeviceInfo> leftDatas, List<DeviceInfo> rightDatas) {

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(dir);
            Scanner s = new Scanner(inputStream, "UTF-8");
            // skip the header line
            s.nextLine();
            while (s.hasNextLine()) {
                String temp = s.nextLine();
                String[] split = temp.split(",");
                DeviceInfo deviceInfo = DeviceInfo.buildByCSV(split[0], split[1], split[2], split[3], split[4]);
                if (deviceInfo.isAuth) {
                    leftDatas.add(deviceInfo);
                } else {
                    rightDatas.add(deviceInfo);
                }
            }
            return true;
        } catch (Exception e) {
            showToast(e.getMessage());
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
