/*
 * Finds a left and a right device by BLE scan and hands each one to its own DeviceManager to
 * connect. startConnect checks the adapter, whether Bluetooth is on and the permission, then
 * stores the target MACs and moves idle sides to FINDING. It clears the remembered results, starts
 * the scan and posts a timeout on the handler. onScanResult keeps the first matching result for
 * each side and calls stopScan when neither side needs more scanning. stopScan, or the timeout,
 * then connects each remembered result and stops the scanner, so the two result fields carry state
 * between these calls.
 */
package com.renmenia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorsafen.mammary.R;
import com.lorsafen.mammary.db.DbManager;
import com.lorsafen.mammary.utils.Permit;
import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.impl.OnBlueStateCallBack;
import com.renmenia.bluetooth.impl.OnDeviceStateCallBack;
import com.renmenia.bluetooth.impl.OnScanCallback;
import com.renmenia.bluetooth.impl.XScanCallback;
import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.utils.BKit;

import java.util.ArrayList;
import java.util.List;

public class BluetoothManager implements OnScanCallback {
    final String TAG = getClass().getSimpleName();
    private final DeviceManager mLeftDeviceManager, mRightDeviceManager;
    private final XScanCallback mScanCallback;
    private final BluetoothAdapter bluetoothAdapter;
    private List<ScanFilter> mScanFilters;
    private ScanSettings mScanSettings;
    private Context mContext;
    /**
     * The timeout is in milliseconds, 30 s by default; startConnect reads it when posting the
     * timer, so setScanMillis only affects the next scan.
     */
    private long scanMillis = 30000L;//设置扫描超时

    /**
     * stopScan runs first so any result already found still gets connected. Then a side still
     * FINDING becomes NO_FOUND, and a side CONNECTING with no result becomes DISCONNECT. Last, the
     * listener hears that connecting stopped.
     */
    private Runnable scanTimeOutTimer = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (mLeftDeviceManager.getState() == State.FINDING) {
                mLeftDeviceManager.updateState(State.NO_FOUND);
            } else if (mLeftDeviceManager.getState() == State.CONNECTING && leftScanResult == null) {
                mLeftDeviceManager.updateState(State.DISCONNECT);
            }

            if (mRightDeviceManager.getState() == State.FINDING) {
                mRightDeviceManager.updateState(State.NO_FOUND);
            } else if (mRightDeviceManager.getState() == State.CONNECTING && rightScanResult == null) {
                mRightDeviceManager.updateState(State.DISCONNECT);
            }

            onScanFailed();
        }
    };
    /**
     * Time of the last stopScan call that was not skipped, or 0 if there has been none; used with
     * the 2000 ms interval below.
     */
    private long latestStopScanTime = 0;
    private final long Interval_StopScanTime = 2000;

    private OnBlueStateCallBack onBlueStateCallBack;
    /**
     * Handler() binds to the looper of the constructing thread, so the timeout runnable runs on
     * that thread.
     */
    private Handler handler = new Handler();


    /**
     * Package-private, so instances come from the enum holder. If there is no adapter, the scan
     * filters and settings stay null and later methods check the adapter first. showToast needs
     * mContext, which is still null here, so setContext repeats the adapter check.
     */
    BluetoothManager(DbManager dbManager) {

        mLeftDeviceManager = new DeviceManager(true, dbManager);
        mRightDeviceManager = new DeviceManager(false, dbManager);
        mScanCallback = new XScanCallback(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        if (bluetoothAdapter == null) {
            showToast(R.string.error_device_not_support);
        } else {
            initScanFilters();
            initScanSettings();
        }
    }

    public static BluetoothManager getInstance() {
        return BluetoothManagerCreator.INSTANCE.getInstance();
    }

    /**
     * True once setContext has been given a non-null context; toasts also depend on this.
     */
    public boolean isAvailable() {
        return mContext != null;
    }

    //设置左右上下文
    public void setContext(Context context) {
        this.mContext = context;
        mLeftDeviceManager.setContext(context);
        mRightDeviceManager.setContext(context);

        if (bluetoothAdapter == null) showToast(R.string.error_device_not_support);
    }

    public void onDestroy() {
        // Drops the pending scan timeout so it cannot fire after teardown, and stops any running scan.
        handler.removeCallbacksAndMessages(null);
        if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    public void setCallBack(OnDeviceStateCallBack l, OnDeviceStateCallBack r) {
        mLeftDeviceManager.setOnDeviceStateCallBack(l);
        mRightDeviceManager.setOnDeviceStateCallBack(r);
    }

    public void setOnBlueStateCallBack(OnBlueStateCallBack onBlueStateCallBack) {
        this.onBlueStateCallBack = onBlueStateCallBack;
    }

    /**
     * 开始扫描并连接，返回是否已开始扫描
     */
    public boolean startConnect(String leftMacStr, String rightMacStr) {
        //检测Bluetooth硬件与Adapter是否可用
        if (bluetoothAdapter == null) {
            showToast(R.string.error_device_not_support);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            showToast(R.string.error_bluetooth_not_open);
            return false;
        }
        // Without the Bluetooth permission both sides are marked NO_PERMISSION before returning,
        // so the state getters report the reason.
        if (!Permit.isGranted(Permit.getBT())) {
            if (onBlueStateCallBack != null) onBlueStateCallBack.onNoPermission(Permit.getBT());
            mLeftDeviceManager.updateState(State.NO_PERMISSION);
            mRightDeviceManager.updateState(State.NO_PERMISSION);
            showToast(R.string.error_bluetooth_no_permission);
            return false;
        }

        //设置并检测设备的Mac地址
        this.mLeftDeviceManager.setMac(leftMacStr);
        this.mRightDeviceManager.setMac(rightMacStr);

        Log.e("【startConnect】", "leftMac:" + leftMacStr + " rightMac:" + rightMacStr);
        // A null or empty MAC counts as missing. The call aborts only when both are missing, so
        // one MAC alone is enough to scan.
        boolean leftNullMac = (leftMacStr == null || leftMacStr.equals(""));
        boolean rightNullMac = (rightMacStr == null || rightMacStr.equals(""));
        if (leftNullMac && rightNullMac) {
            showToast(R.string.error_bluetooth_not_find_device);
            return false;
        }

        if (onBlueStateCallBack != null) onBlueStateCallBack.onBlueStartConnect();

        // Only sides in NOT_START move to FINDING; other states are kept, and the timeout later
        // acts on them.
        if (mLeftDeviceManager.getState() == State.NOT_START) mLeftDeviceManager.updateState(State.FINDING);
        if (mRightDeviceManager.getState() == State.NOT_START) mRightDeviceManager.updateState(State.FINDING);

        // Results from an earlier scan are cleared so that stopScan cannot connect a stale device.
        leftScanResult = null;
        rightScanResult = null;

        // The filter list is empty, so every advertisement reaches onScanResult, which does all
        // the filtering.
        bluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mScanCallback);
        // stopScan removes this timer; if it is not removed, the timeout fires after scanMillis.
        handler.postDelayed(scanTimeOutTimer, scanMillis);
        return true;
    }

    //停止搜索设备
    public synchronized void stopScan() {

        // Debounce: a call within 2000 ms of the last accepted one returns at once. For example,
        // with the last call at 10000, a call at 11500 is skipped and a call at 12000 is accepted.
        long nowMS = System.currentTimeMillis();
        if (latestStopScanTime > 0 && latestStopScanTime + Interval_StopScanTime > nowMS) {
            return;
        } else {
            latestStopScanTime = System.currentTimeMillis();
        }

        Log.e("【stopScan】", "l:" + (leftScanResult == null ? "null" : leftScanResult.toString()) + " r:" + (rightScanResult == null ? "null" : rightScanResult.toString()));
        // Connecting happens here, when scanning stops, not in the scan callback; the debounce
        // keeps repeated stop requests from connecting the same result twice.
        if (leftScanResult != null) tryConnectScanResult(mLeftDeviceManager, leftScanResult);
        if (rightScanResult != null) tryConnectScanResult(mRightDeviceManager, rightScanResult);
        handler.removeCallbacks(scanTimeOutTimer);

        if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    /**
     * Reads the device type from the raw advertisement, starts the connection and records the
     * attempt with its result code and the advertisement bytes as formatted by BKit.byte2List.
     */
    private void tryConnectScanResult(DeviceManager deviceManager, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        byte[] bytes = result.getScanRecord().getBytes();
        DeviceType connectType = parseDeviceType(bytes);
        int result_code = deviceManager.startConnect(device, connectType);
        deviceManager.saveEvent(connectType, 0, result_code, BKit.byte2List(bytes));
    }


    /**
     * Skips scanning and the stopScan debounce entirely, connecting both sides with caller-chosen
     * types and recording "directConnect" in place of advertisement bytes.
     */
    public void directConnect(BluetoothDevice leftDevice, DeviceType left_t, BluetoothDevice rightDevice, DeviceType right_t) {
        {
            int result_code = mLeftDeviceManager.startConnect(leftDevice, left_t);
            mLeftDeviceManager.saveEvent(left_t, 0, result_code, "directConnect");
        }
        {
            int result_code = mRightDeviceManager.startConnect(rightDevice, right_t);
            mRightDeviceManager.saveEvent(right_t, 0, result_code, "directConnect");
        }
    }

    /**
     * Shared by the timeout and by scan failure to tell the listener that connecting has stopped.
     */
    public void onScanFailed() {
        if (onBlueStateCallBack != null) onBlueStateCallBack.onBlueStopConnect();
    }

    //设置搜索设备的参数
    private void initScanSettings() {
        // Built lazily, once. On API 23 and above, aggressive matching and
        // CALLBACK_TYPE_ALL_MATCHES report every matching advertisement rather than only the
        // first.
        if (mScanSettings == null) {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            mScanSettings = builder.build();
        }
    }

    //设置搜索设备的过滤（目前为空列表）
    private void initScanFilters() {
        if (mScanFilters == null) {
            mScanFilters = new ArrayList<>();
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result == null) {
            // A null result stops the scan only when both managers report isCanStop.
            if (mLeftDeviceManager.isCanStop() && mRightDeviceManager.isCanStop()) {
                stopScan();
            }
            return;
        }

        BluetoothDevice device = result.getDevice();
        byte[] bytes = result.getScanRecord().getBytes();
        int rssi = result.getRssi();
        String deviceName = device.getName();

        // Only advertisements stronger than -80 dBm that carry a name are considered: -79 passes,
        // -80 does not. Weaker named ones are only logged.
        if (rssi > -80 && !TextUtils.isEmpty(deviceName)) {
            Log.d(TAG, "Rssi:" + rssi + " Name:" + device.getName() + " Mac:" + device.getAddress() + " Byte:" + BKit.byte2List(bytes));
            // The colons are stripped, and this compact form is what isThis compares against.
            String macStr = device.getAddress().replaceAll(":", "");

            if (mLeftDeviceManager.isThis(macStr)) {
                Log.e(TAG, "start gatt, Hit Left Mac:" + macStr);
                // The first hit is kept; later advertisements from the same device do not replace
                // it.
                if (leftScanResult == null) leftScanResult = result;

            } else if (mRightDeviceManager.isThis(macStr)) {
                Log.e(TAG, "start gatt, Hit Right Mac:" + macStr);
                if (rightScanResult == null) rightScanResult = result;

            } else if (rssi >= -50) {
                if (deviceName.equals("Thermometer_L") && mLeftDeviceManager.isMacUnknown()) {
                    Log.e(TAG, "Match Left Mac:" + macStr);
                    if (leftScanResult == null) leftScanResult = result;
                } else if (deviceName.equals("Thermometer_R") && mRightDeviceManager.isMacUnknown()) {
                    Log.e(TAG, "Match Right Mac:" + macStr);
                    if (rightScanResult == null) rightScanResult = result;
                }
            }

            // Scanning stops when both sides have a result, or when one side has a result and the
            // other is already CONNECTED.
            if (leftScanResult != null && rightScanResult != null) {
                stopScan();
                return;
            }
            if (leftScanResult != null && mRightDeviceManager.getState().equals(State.CONNECTED)) {
                stopScan();
                return;
            }
            if (rightScanResult != null && mLeftDeviceManager.getState().equals(State.CONNECTED)) {
                stopScan();
                return;
            }
        } else if (!TextUtils.isEmpty(device.getName())) {
            Log.i(TAG, "Rssi:" + result.getRssi() + " Name:" + device.getName() + " Mac:" + device.getAddress() + " Byte:" + BKit.byte2List(bytes));
        }
    }


    /**
     * Written by onScanResult, read by stopScan and the timeout, cleared by startConnect; null
     * means the side has not been found in this scan.
     */
    ScanResult leftScanResult, rightScanResult;

    //根据广播数据第8字节判断设备类型
    private DeviceType parseDeviceType(byte[] bytes) {
        // Uses the eighth byte, index 7, of the record: 14, 15 or 17 give MH80NX. The value 18,
        // any other value, or a record of 7 bytes or fewer gives MH80N1. For example, bytes[7] ==
        // 15 gives MH80NX.
        DeviceType deviceType = DeviceType.MH80N1;
        if (bytes.length > 7) {
            byte b = bytes[7];
            if (b == 14 || b == 15 || b == 17) {
                deviceType = DeviceType.MH80NX;
            } else if (b == 18) {
                deviceType = DeviceType.MH80N1;
            }
        }
        return deviceType;
    }

    @Override
    public void onScanFailed(int errorCode) {
        stopScan();
        onScanFailed();
    }

    /**
     * Batch results are ignored; all matching is done per result in onScanResult.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
    }

    public DeviceInfo getLeftDevice() {
        if (mLeftDeviceManager == null) {
            return null;
        } else {
            return mLeftDeviceManager.getDeviceInfo();
        }
    }

    public DeviceInfo getRightDevice() {
        if (mRightDeviceManager == null) {
            return null;
        } else {
            return mRightDeviceManager.getDeviceInfo();
        }
    }

    //获得Left 进度
    public int getLeftDeviceUploadPercent() {
        if (mLeftDeviceManager == null) {
            return 0;
        } else {
            return mLeftDeviceManager.getUploadPercent();
        }
    }

    //获得Right 进度
    public int getRightDeviceUploadPercent() {
        if (mRightDeviceManager == null) {
            return 0;
        } else {
            return mRightDeviceManager.getUploadPercent();
        }
    }

    //获取历史数据
    public boolean getHistoryData(boolean isLeft, int connectCount) {

        // isLeft selects the side; connectCount is passed through unchanged.
        if (isLeft) {
            return mLeftDeviceManager.getHistoryData(connectCount);
        } else {
            return mRightDeviceManager.getHistoryData(connectCount);
        }
    }

    //获取历史数据Size
    public boolean getHistoryDataSize(boolean isLeft) {
        if (isLeft) {
            return mLeftDeviceManager.getHistoryDataSize();
        } else {
            return mRightDeviceManager.getHistoryDataSize();
        }
    }

    //获得Left 状态
    public State getLeftDeviceState() {
        if (mLeftDeviceManager != null) {
            return mLeftDeviceManager.getState();
        } else {
            return State.NO_DEVICE;
        }
    }

    //获得Right 状态
    public State getRightDeviceState() {
        if (mRightDeviceManager != null) {
            return mRightDeviceManager.getState();
        } else {
            return State.NO_DEVICE;
        }
    }

    /**
     * Takes effect on the next startConnect; a timer already posted keeps its original delay.
     */
    public void setScanMillis(long scanMillis) {
        this.scanMillis = scanMillis;
    }


    //清除对应的数据
    public boolean clearHistoryData(boolean isLeft) {
        if (isLeft) {
            return mLeftDeviceManager.clearData();
        } else {
            return mRightDeviceManager.clearData();
        }
    }

    //重置Right 设备
    public void resetRightDevice() {
        if (mRightDeviceManager != null) {
            mRightDeviceManager.reset();
        }
    }

    public void resetLeftDevice() {
        if (mLeftDeviceManager != null) {
            mLeftDeviceManager.reset();
        }
    }

    /**
     * Does nothing until setContext has supplied a context.
     */
    private void showToast(int messageRes) {
        if (mContext != null) {
            Toast.makeText(mContext, messageRes, Toast.LENGTH_LONG).show();
        }
    }

    public boolean shutdownLeftDevice() {
        if (mLeftDeviceManager != null) {
            mLeftDeviceManager.shutdown();
            return true;
        } else {
            return false;
        }
    }

    public boolean shutdownRightDevice() {
        if (mRightDeviceManager != null) {
            mRightDeviceManager.shutdown();
            return true;
        } else {
            return false;
        }
    }

    /**
     * True if either side's type is MH80N1; false only when both sides have some other type.
     */
    public boolean isMH80N1Device() {
        if (mLeftDeviceManager == null || mRightDeviceManager == null) return false;
        else {
            if (mLeftDeviceManager.getType() == DeviceType.MH80N1 || mRightDeviceManager.getType() == DeviceType.MH80N1)
                return true;
            else
                return false;
        }
    }


}
