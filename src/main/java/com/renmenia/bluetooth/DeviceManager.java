/*
 * Drives one side's BLE thermometer (left or right) as its own GATT callback: startConnect opens
 * the link, a connected state triggers service discovery, and onServicesDiscovered wires the
 * serial-port and OAD characteristics and writes the first descriptor. Descriptor-write callbacks
 * then enable indication on the serial notify characteristic and start a 500 ms polling runnable
 * whose getData sends one setup query per tick. Replies reach onCharacteristicChanged, where the
 * IDeviceMH chosen in startConnect parses them into a DeviceInfo or a history List that drive the
 * history download through index, historyCount and two Handler runnables. The IDeviceMH command
 * methods receive this object, whose onWrite pushes bytes to the write characteristic, and each
 * step logs an event row through dbm.
 */
package com.renmenia.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.db.DbManager;
import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.impl.OnDeviceStateCallBack;
import com.renmenia.bluetooth.mh80x.DeviceMH80NX;
import com.renmenia.bluetooth.model.DeviceConnector;
import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.model.DeviceMH80N;
import com.renmenia.bluetooth.model.IDeviceMH;
import com.renmenia.bluetooth.model.IGattAction;
import com.renmenia.bluetooth.utils.BKit;

import java.util.List;
import java.util.UUID;

public class DeviceManager extends BluetoothGattCallback implements IGattAction {
    /**
     * Event store; both saveEvent overloads write to it, tagged with the current mac and side.
     */
    DbManager dbm;
    /**
     * Fixed side flag; it is passed to bindDevice and to every state, data and history callback.
     */
    final private boolean isLeft;
    private Context mContext;
    private BluetoothDevice mDevice;
    private DeviceType mDeviceType;
    /**
     * Offset of the next history request; it advances by the size of each received batch and is
     * compared with historyCount.
     */
    private int index = 0;
    /**
     * Total history records reported by the device; zero means unknown, and a new size reply only
     * sets it while it is zero or below.
     */
    private int historyCount = 0;
    /**
     * True while the periodic size query is scheduled, so start10Timer does nothing until a
     * disconnect or a history start clears it.
     */
    private volatile boolean is10Timer = false;
    /**
     * True from scheduling the list request until a batch arrives, so repeated DeviceInfo replies
     * cannot schedule a second download.
     */
    private volatile boolean isStartGetHistoryList = false;
    // 查询历史数据数量的时间间隔
    private long Interval_HistoryDataSize = 5 * 60 * 1000L;
    /**
     * Retry delay in milliseconds for the history list request while its send keeps failing.
     */
    private int timer500Millis = 500;
    /**
     * Holds connection state, the GATT handle, discovered characteristics and the DeviceInfo being
     * filled.
     */
    final private DeviceConnector mConnector;
    /**
     * Protocol object for the connected model; it is rebuilt on every startConnect, so callbacks
     * before the first connect would find it null.
     */
    private IDeviceMH mDeviceMH;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which therefore must
     * have one; all timers below run there.
     */
    private Handler mHandler;
    private OnDeviceStateCallBack onDeviceStateCallBack;
    private String mac;
    /**
     * Posted 10 s after a link loss; it marks DISCONNECT only if the reconnect attempt is still
     * CONNECTING by then.
     */
    private Runnable connectTimeOut = new Runnable() {
        @Override
        public void run() {
            if (mConnector.getState() == State.CONNECTING) {
                updateState(State.DISCONNECT);
            }
        }
    };
    /**
     * Size poll: it clears the download counters and asks the device for its history size, then
     * repeats every Interval_HistoryDataSize (5 × 60 × 1000 = 300000 ms). If the send fails it
     * resets and reconnects using mDevice and mDeviceType, which only the new-GATT path of
     * startConnect stores.
     */
    private Runnable historyDataSizeTimer = new Runnable() {
        @Override
        public void run() {
            synchronized (DeviceManager.this) {
                Log.e("蓝牙", (isLeft ? "左侧" : "右侧") + "发送查询历史数据数量命令");
                // 到设备端查询历史数据总长度和条数
                index = 0;
                historyCount = 0;
                boolean getHistoryDataSize = getHistoryDataSize();
                Log.e("getHistoryDataSize", "isSuccess:" + getHistoryDataSize);
                if (getHistoryDataSize) {
                    mHandler.postDelayed(this, Interval_HistoryDataSize);
                } else {
                    reset();
                    startConnect(mDevice, mDeviceType);
                }
            }
        }
    };
    /**
     * Requests the history batch at index; an index past historyCount restarts from 0. It reposts
     * itself every 500 ms only while the send fails; a successful send waits for the reply in
     * onCharacteristicChanged.
     */
    private Runnable historyDataListTimer = new Runnable() {
        @Override
        public void run() {
            synchronized (DeviceManager.this) {
                if (index > historyCount) {//判断是否完成
                    index = 0;
                    historyCount = 0;
                }
                Log.e("蓝牙", (isLeft ? "左侧" : "右侧") + "发送获取历史数据集合命令: index=" + index);

                // 上传历史数据
                boolean getHistoryDataList = getHistoryData(index);

                if (!getHistoryDataList) {
                    mHandler.postDelayed(this, timer500Millis);
                }
            }
        }
    };
    /**
     * Setup poll: while CONNECTED it calls getData every 500 ms until getData returns true, and it
     * stops at once if the state changes.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (mConnector.getState() == State.CONNECTED) {
                boolean getData = getData();
                if (!getData) {
                    // 定时查询
                    mHandler.postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * The connector starts in NO_DEVICE; the callback and context are set later through their
     * setters.
     */
    public DeviceManager(boolean isLeft, DbManager dbm) {
        this.dbm = dbm;
        mConnector = new DeviceConnector(State.NO_DEVICE);
        this.isLeft = isLeft;
        mHandler = new Handler();
    }

    public void setOnDeviceStateCallBack(OnDeviceStateCallBack onDeviceStateCallBack) {
        this.onDeviceStateCallBack = onDeviceStateCallBack;
    }

    /**
     * True only when the stored mac is the literal "Thermometer_L" on the left side or
     * "Thermometer_R" on the right side.
     */
    public boolean isMacUnknown() {
        return (isLeft && "Thermometer_L".equals(mac)) || ((!isLeft) && "Thermometer_R".equals(mac));
    }

    /**
     * Keeps an established link when the same mac is set again; otherwise reset reports NO_DEVICE,
     * and a non-empty mac then moves to NOT_START, so the callback can see two changes.
     */
    public void setMac(String mac) {
        if (this.mac != null && this.mac.equals(mac) && getState() == State.CONNECTED) {
            return;
        }
        reset();
        this.mac = mac;
        updateState((mac != null && !mac.equals("")) ? State.NOT_START : State.NO_DEVICE);
    }

    /**
     * Substring test, so a partial address matches; an empty argument matches any non-empty stored
     * mac.
     */
    boolean isThis(String mac) {
        return this.mac != null && this.mac.length() > 0
                && this.mac.contains(mac);
    }

    public State getState() {
        return mConnector.getState();
    }

    /**
     * The reset event is logged first, while mac and type still name the device.
     */
    public void reset() {
        saveEvent(13, 0, "");
        if (mDeviceMH != null) {
            mDeviceMH.reset();
        }
        mConnector.reset();
        updateState(State.NO_DEVICE);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public DeviceType getType() {
        return mConnector.getType();
    }

    /**
     * Returns 0 only when a new GATT connection is opened; it returns -1 without a context, when
     * no user is logged in, when this address is already connected, or when an existing GATT
     * handle is reused through connect().
     */
    synchronized public int startConnect(BluetoothDevice device, DeviceType deviceType) {
        if (mContext == null) {
            return -1;
        }
        if (!MammaryApp.instance.logined()) {
            return -1;
        }

        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF" and compared in
        // that form.
        String address = device.getAddress().replaceAll(":", "");
        if (mac != null && mac.equals(address)
                && getState() == State.CONNECTED) {
            return -1;
        }
        this.mac = address;
        mConnector.setType(deviceType);
        mDeviceMH = buildDeviceMH(device.getName(), deviceType);

        mConnector.reset();
        updateState(State.CONNECTING);
        mConnector.setBluetoothDevice(device);
        mConnector.getDeviceInfo().setSystemID(address);
        mConnector.getDeviceInfo().setName(device.getName());
        mConnector.setAddress(address);

        // A kept GATT handle is reconnected in place, and bindDevice is not called again.
        if (mConnector.getBluetoothGatt() != null) {
            mConnector.getBluetoothGatt().connect();
            return -1;
        } else {
            MammaryApp.instance.bindDevice(isLeft, address);
            // Passing this makes every GATT callback for the link arrive in this class.
            BluetoothGatt bluetoothGatt = mConnector.getBluetoothDevice().connectGatt(mContext, mConnector.isAutoConnect(), this);
            mConnector.setBluetoothGatt(bluetoothGatt);

            mDevice = device;
            mDeviceType = deviceType;
        }
        return 0;
    }

    /**
     * Only MH80NX gets its own protocol class; every other type falls back to DeviceMH80N.
     */
    private IDeviceMH buildDeviceMH(String name, DeviceType deviceType) {
        switch (deviceType) {
            case MH80NX:
                return new DeviceMH80NX(name);
            default:
                return new DeviceMH80N(name);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mConnector.getDeviceInfo();
    }

    /**
     * The callback receives the connector's state after the update rather than the argument.
     */
    synchronized void updateState(State state) {
        mConnector.updateState(state);
        if (onDeviceStateCallBack == null) {
            return;
        }
        onDeviceStateCallBack.onStateChange(mConnector.getState(), isLeft);
    }

    /**
     * False only while FINDING, so a query in progress is not stopped.
     */
    boolean isCanStop() {
        return mConnector.getState() != State.FINDING;//防止查询过程中停止
    }

    @Override
    synchronized public void onConnectionStateChange(final BluetoothGatt gatt, int status, int state) {
        Log.e("【gatt】", "onConnectionStateChange newState:" + state);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            saveEvent(2, status, "ns:" + state);
            gatt.discoverServices();
        } else {
            saveEvent(-1, status, "ns:" + state);
            //失败或者断开连接
            isStartGetHistoryList = false;
            is10Timer = false;
            index = 0;
            historyCount = 0;
            mHandler.removeCallbacksAndMessages(null);
            updateState(State.DISCONNECT);
            mConnector.setOADOpen(false);
            mConnector.setSerialPortOpen(false);
            if (mConnector.getBluetoothDevice() != null) {
                //防止设备自定义超时时间
                mHandler.removeCallbacks(connectTimeOut);
                mHandler.postDelayed(connectTimeOut, 10000);
                startConnect(mConnector.getBluetoothDevice(), mConnector.getType());
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.e("【gatt】", "onServicesDiscovered status:" + status);
        saveEvent(3, status, "");
        updateState(State.CONNECTED);
        initDeviceServices(gatt);
    }

    /**
     * A missing service leaves its characteristics null, so onWrite later returns false. The
     * descriptor write at the end is what starts the onDescriptorWrite chain, so without the OAD
     * service that chain is never started from here.
     */
    private void initDeviceServices(BluetoothGatt gatt) {
        // 初始串口
        BluetoothGattService serviceSerialPort = gatt.getService(mDeviceMH.svcSerialport());
        mConnector.setServiceSerialPort(serviceSerialPort);
        if (serviceSerialPort != null) {
            BluetoothGattCharacteristic characteristicWrite = serviceSerialPort.getCharacteristic(mDeviceMH.chrSerialportWrite());
            mConnector.setCharacteristicWrite(characteristicWrite);

            BluetoothGattCharacteristic characteristicNotify = serviceSerialPort.getCharacteristic(mDeviceMH.chrSerialportNotify());
            mConnector.setCharacteristicNotify(characteristicNotify);
        }

        // 初始 OAD
        BluetoothGattService serviceOAD = gatt.getService(mDeviceMH.svcOAD());
        mConnector.setServiceOAD(serviceOAD);
        if (serviceOAD != null) {
            BluetoothGattCharacteristic characteristicOADIdentify = serviceOAD.getCharacteristic(mDeviceMH.chrOADIdentify());
            mConnector.setCharIdentify(characteristicOADIdentify);

            BluetoothGattCharacteristic characteristicOADBlock = serviceOAD.getCharacteristic(mDeviceMH.chrOADBlock());
            mConnector.setCharBlock(characteristicOADBlock);
            // Blocks on this characteristic are written without waiting for a device response.
            mConnector.getCharBlock().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            mConnector.clearTryCount();

            enableNotification(gatt, mConnector.getCharIdentify(), true);
        }
    }

    /**
     * Returns false when local notification cannot be enabled, when the characteristic lacks a
     * descriptor with the serial notify descriptor UUID, or when the value or write fails; a true
     * result means the write was queued.
     */
    private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean isWork = gatt.setCharacteristicNotification(characteristic, enable);
        if (!isWork) {
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(mDeviceMH.chrSerialportNotifyDesc());
        if (descriptor == null) {
            return false;
        }
        if (enable) {
            isWork = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            isWork = descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        if (isWork) {
            isWork = gatt.writeDescriptor(descriptor);
        }
        return isWork;
    }

    /**
     * Same steps as enableNotification but writes the indication value and ignores every result.
     */
    private void enableIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean isWork = gatt.setCharacteristicNotification(characteristic, enable);
        if (!isWork) {
            return;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(mDeviceMH.chrSerialportNotifyDesc());
        if (descriptor == null) {
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }


    /**
     * Records an event for the given type under the current mac and side.
     */
    public void saveEvent(DeviceType deviceType, int direct, int event, String content) {
        dbm.saveDeviceEvent(mac, deviceType, isLeft, direct, event, content);
    }

    /**
     * Same as the overload above but takes the type from the connector.
     */
    public void saveEvent(int direct, int event, String content) {
        dbm.saveDeviceEvent(mac, getType(), isLeft, direct, event, content);
    }


    @Override
    synchronized public void onCharacteristicChanged(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic characteristic) {
        try {
            byte[] values = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(mDeviceMH.chrSerialportNotify())) {
                String hexStr = BKit.byte2List(values);
                int cmdBackValue = mDeviceMH.getCode(values);
                Log.e("【parsingData】", (isLeft ? "leftSide" : "rightSide") + " code:" + cmdBackValue + " values:" + BKit.byte2List(values));

                // 存储返回事件
                saveEvent(9, mDeviceMH.getCode(values), hexStr);

                // 数据解包
                Object parsingData = mDeviceMH.parsingData(mConnector.getDeviceInfo(), values);
                if (parsingData == null) {
                    return;
                }

                // 判断数据 -- DeviceInfo
                if (parsingData instanceof DeviceInfo) {
                    mConnector.setDeviceInfo((DeviceInfo) parsingData);
                    // The connector state is set directly, so onStateChange is not raised here;
                    // listeners get onDataChange instead.
                    mConnector.updateState(State.CONNECTED);
                    if (onDeviceStateCallBack != null) {
                        onDeviceStateCallBack.onDataChange(mConnector.getDeviceInfo(), isLeft);
                    }

                    int tempHistoryCount = ((DeviceInfo) parsingData).getHistoryDataCount();
                    if (tempHistoryCount == -1) {
                        // 当做错误问题处理
                        return;
                    }

                    // An existing total is kept, so size replies during a download do not change
                    // its end point.
                    if (historyCount <= 0) {
                        historyCount = tempHistoryCount;
                    }
                    if (historyCount > 0) {
                        // 当做正常返回的获取数据量命令
                        if (isStartGetHistoryList) {
                            return;
                        }
                        Log.e("DeviceInfo", (isLeft ? "leftSide" : "rightSide") + " historyCount:" + historyCount);

                        isStartGetHistoryList = true;
                        is10Timer = false;
                        // Both timers are cleared so only the single list request runs.
                        mHandler.removeCallbacks(historyDataListTimer);
                        mHandler.removeCallbacks(historyDataSizeTimer);
                        mHandler.postDelayed(historyDataListTimer, timer500Millis);
                        return;
                    } else {
                        // 当做正常返回的检查是否有数据命令,启动定时查询历史数据数量
                        start10Timer();
                        return;
                    }
                }

                // 判断数据 -- List
                if (parsingData instanceof List) {
                    List history = (List) parsingData;
                    Log.e("HistoryData", (isLeft ? "leftSide" : "rightSide") + " size:" + history.size() + " index:" + index + " total:" + historyCount);
                    // 当做正常返回的获取数据列表命令
                    if (history.isEmpty()) {
                        if (isStartGetHistoryList) {
                            is10Timer = false;
                            isStartGetHistoryList = false;
                        }
                        mConnector.getDeviceInfo().setHistoryDataCount(0);
                        index = 0;
                        historyCount = 0;
                        return;
                    }

                    // The stored count is filled from historyCount only when it is still zero.
                    if (mConnector.getDeviceInfo().getHistoryDataCount() == 0 && historyCount > 0) {
                        mConnector.getDeviceInfo().setHistoryDataCount(historyCount);
                    }

                    if (onDeviceStateCallBack != null) {
                        onDeviceStateCallBack.onHistoryNotify(history, isLeft);
                    }

                    index += history.size();
                    isStartGetHistoryList = false;
                    // For MH80NX the next batch is requested directly. A batch under 23 records
                    // counts as the last, so -1 is requested and counters reset; a full batch of
                    // 23 at index 0 moves index to 23 and requests from 23. Other types send no
                    // follow-up here.
                    if (mConnector.getType() == DeviceType.MH80NX) {
                        mHandler.removeCallbacks(historyDataListTimer);
                        if (history.size() < 23) {
                            getHistoryData(-1);//获取第一条的信息
                            index = 0;
                            historyCount = 0;
                        } else {
                            getHistoryData(index);
                        }
                    }
                }
            } else if (uuid.equals(mDeviceMH.chrOADIdentify())) {
                if (mConnector.getType() == DeviceType.MH80NX) {
                    // Hardware id from bytes 6 (low) and 7 (high): bytes 0x34, 0x12 give 0x1234 =
                    // 4660.
                    mConnector.getDeviceInfo().hard_id = (values[6] & 0xFF) + ((values[7] & 0xFF) << 8);
                    Log.e("【onCChanged】", "OADIdentify values:" + BKit.byte2List(values) + "hard_id:" + mConnector.getDeviceInfo().hard_id);
                }
            } else {
                Log.e("【onCChanged】", "uuid:" + uuid.toString() + " values:" + BKit.byte2List(values));
            }
        } catch (Exception e) {
            // Parse errors are logged and dropped so the callback returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while already armed; it cancels any list request, and the first size query runs
     * one full interval later.
     */
    private synchronized void start10Timer() {
        if (is10Timer) {
            return;
        }
        Log.e("蓝牙", (isLeft ? "左侧" : "右侧") + "启动 " + Interval_HistoryDataSize + " 毫秒查询一次历史数据数量命令定时器");
        is10Timer = true;
        isStartGetHistoryList = false;
        mHandler.removeCallbacks(historyDataListTimer);
        mHandler.removeCallbacks(historyDataSizeTimer);
        mHandler.postDelayed(historyDataSizeTimer, Interval_HistoryDataSize);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (mConnector.isSerialPortOpen()) {
            mHandler.removeCallbacks(timer);
            mHandler.post(timer);
        } else {
            enableIndication(gatt, mConnector.getCharacteristicNotify(), true);
            mConnector.setSerialPortOpen(true);
        }
    }

    /**
     * Sends at most one setup command per call, in a fixed order: authentication, battery,
     * firmware version, hardware version, history size, then time calibration. Each step before
     * calibration returns false so the timer polls again; only calibration's send result can end
     * polling.
     */
    private boolean getData() {
        DeviceInfo deviceInfo = mConnector.getDeviceInfo();
        if (!deviceInfo.isCanSendMsg()) {
            return false;
        }

        if (!deviceInfo.isAuth) {
            // isAuth takes the send result, so authentication is retried only while the send
            // fails.
            deviceInfo.isAuth = (mDeviceMH.authentication(this));
            return false;
        }

        if (deviceInfo.getBattery() == -1) {
            boolean flag = mDeviceMH.getBattery(this);
            if (flag) {
                // Battery 0 and firmware " " act as markers once the query is sent, so the next
                // tick moves on without waiting for the reply.
                deviceInfo.setBattery(0);
            }
            return false;
        }

        if (TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
            boolean flag = mDeviceMH.getFirmwareVersion(this);
            if (flag) {
                deviceInfo.setFirmwareVersion(" ");
            }
            return false;
        }

        if (TextUtils.isEmpty(deviceInfo.getHardwareVersion())) {
            // No marker is set, so this query repeats each tick until a reply fills the hardware
            // version.
            mDeviceMH.getHardwareVersion(this);
            return false;
        }

        if (deviceInfo.getHistoryDataCount() == -1 || deviceInfo.getHistoryDataLength() == -1) {
            getHistoryDataSize();
            return false;
        }

        return mDeviceMH.calibrationTime(this, 0);
    }

    public boolean getHistoryDataSize() {
        return mDeviceMH.getHistoryDataSize(this);
    }

    /**
     * An index of -1 is sent after the last MH80NX batch.
     */
    public boolean getHistoryData(int index) {
        return mDeviceMH.getHistoryData(this, index);
    }

    /**
     * Sends only when the DeviceInfo allows messages.
     */
    public boolean clearData(){
        if (mConnector.getDeviceInfo().isCanSendMsg()) {
            return mDeviceMH.clearData(this);
        }
        return false;
    }



    /**
     * Also requires a protocol object, which exists only after startConnect.
     */
    public boolean shutdown() {
        if (mConnector.getDeviceInfo().isCanSendMsg() && mDeviceMH != null) {
            return mDeviceMH.shutdown(this);
        }
        return false;
    }

    /**
     * Example: historyCount 40 and index 10 give 10 / 40.0 × 100 = 25. An unknown total reports
     * 100, and a known total with nothing received reports 0.
     */
    public int getUploadPercent() {
        if (historyCount > 0) {
            if (index > 0) {
                if (index >= historyCount) {
                    return 100;
                }
                return (int) ((index / (historyCount * 1.0)) * 100);
            }
            return 0;
        }
        return 100;
    }


    @Override
    public boolean onWrite(byte[] values) {
        String hexStr = BKit.byte2List(values);

        BluetoothGatt gatt = mConnector.getBluetoothGatt();
        BluetoothGattCharacteristic mCharWrite = mConnector.getCharacteristicWrite();
        if (gatt == null || mCharWrite == null) {
            saveEvent(5, 0, hexStr);
            return false;
        }

        boolean isSuccess = mCharWrite.setValue(values);
        Log.e("【writeData】", mConnector.getDeviceInfo().getName() + " " + BKit.byte2List(values) + " " + isSuccess);
        if (!isSuccess) {
            saveEvent(5, 1, hexStr);
            return false;
        }

        try {
            boolean b = gatt.writeCharacteristic(mCharWrite);
            saveEvent(5, 2, hexStr);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            saveEvent(5, 3, hexStr + " em:" + e.getMessage());
            // After an exception the link is disconnected and closed, which takes the device off
            // this handle.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            return false;
        }
    }


}
