/*
 * Wraps one BLE scan result: the raw scan record, device name, address, RSSI and a timestamp
 * shifted by a server time offset. The first constructor classifies the device from its name and
 * byte 7 of the record, while the second takes the type from the caller and always enables it.
 * updateDB merges later scans of the same device, and isDataEquals treats an identical record as a
 * repeat only within 9 seconds of creation. getSamplingData hands the record to SamplingData_MH80X
 * for the two MH80 types.
 */
package com.renmenia.bluetooth.model;

import android.bluetooth.BluetoothDevice;

import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.mh80x.SamplingData_MH80X;
import com.renmenia.bluetooth.utils.BKit;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceBroadcast implements Serializable {

    private static final long serialVersionUID = -7906539918513421634L;

    /**
     * Window in milliseconds used by isDataEquals.
     */
    private static final long Interval_DataUpdate_Time = 9 * 1000;

    private boolean enable;
    private String address;
    private String name;

    /**
     * Incremented once per updateDB call.
     */
    public int count;
    private int rssi;
    /**
     * 本地时间加上服务器时间偏移
     */
    private long timestamp;
    private byte[] rawData;
    public DeviceType type;

    private long serverTimeOffset;

    private Object mExtra;

    /**
     * Defaults are set before the try block, so if anything throws, the fields assigned so far
     * stay, type stays Unknown and enable stays false because it is set last.
     */
    public DeviceBroadcast(byte[] scanRecord, BluetoothDevice device, int rssi, long serverTimeOffset) {
        count = 0;
        enable = false;
        address = "";
        name = "";
        this.rssi = 0;
        timestamp = 0;
        rawData = null;
        type = DeviceType.Unknown;
        this.serverTimeOffset = 0;
        mExtra = "";

        try {
            this.rawData = scanRecord;
            this.rssi = rssi;
            if (device != null) {
                this.name = device.getName();
                this.address = device.getAddress();
            }

            this.serverTimeOffset = serverTimeOffset;
            // Clock time shifted by the server offset; updateDB never refreshes it.
            this.timestamp = System.currentTimeMillis() + serverTimeOffset;
            this.type = getWenerDeviceType(name, rawData);
            this.enable = this.type != DeviceType.Unknown;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips name classification and marks the broadcast enabled whatever type is passed.
     */
    public DeviceBroadcast(byte[] scanRecord, BluetoothDevice device, int rssi, long serverTimeOffset, DeviceType deviceType) {
        count = 0;
        enable = false;
        address = "";
        name = "";
        this.rssi = 0;
        timestamp = 0;
        rawData = null;
        type = DeviceType.Unknown;
        this.serverTimeOffset = 0;
        mExtra = "";

        try {
            this.rawData = scanRecord;
            this.rssi = rssi;
            if (device != null) {
                this.name = device.getName();
                this.address = device.getAddress();
            }

            this.serverTimeOffset = serverTimeOffset;
            this.timestamp = System.currentTimeMillis() + serverTimeOffset;
            this.type = deviceType;
            this.enable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setObject(Object object) {
        this.mExtra = object;
    }

    /**
     * Keeps the strongest RSSI seen so far but always replaces the record with the newest one.
     */
    public void updateDB(byte[] scanRecord, int rssi) {
        count++;
        if (rssi > this.rssi) {
            this.rssi = rssi;
        }
        this.rawData = scanRecord;
    }

    /**
     * Thermometer names map by byte 7 of the record: 14, 15 or 17 give MH80NX and any other value,
     * or a record of 7 bytes or fewer, gives MH80N1. The byte is signed, so values above 127
     * arrive negative and fall to MH80N1.
     */
    private DeviceType getWenerDeviceType(String name, byte[] scanRecord) {
        if (name.contains("Thermometer_L")
                || name.equals("Thermometer_R")
                || name.equals("baby")
                || name.equals("well_baby")
                || name.equals("well_baby")) {
            if (scanRecord.length > 7) {
                int byte7 = scanRecord[7];
                if (byte7 == 15 || byte7 == 14 || byte7 == 17) {
                    return DeviceType.MH80NX;
                } else if (byte7 == 18) {
                    return DeviceType.MH80N1;
                } else {
                    return DeviceType.MH80N1;
                }
            } else {
                return DeviceType.MH80N1;
            }
        } else if (name.equals("well_doctor")) {
            return DeviceType.MH90N;
        } else if (name.equals("TemperatureSensor") || name.equals("renmenia")) {
            return DeviceType.MH70N;
        } else {
            return DeviceType.Unknown;
        }
    }

    /**
     * These checks index byte 7 directly, so the record must hold at least 8 bytes. Value 0x11
     * counts as both subclass 15 and 16.
     */
    public boolean isSubclass14() {
        return (this.rawData[7] == 0x0e);
    }

    public boolean isSubclass15() {
        return ((this.rawData[7] == 0x0f || this.rawData[7] == 0x11));
    }

    public boolean isSubclass16() {
        return (this.rawData[7] == 0x11);
    }

    /**
     * Reads byte 22 for subclass 15, which includes 0x11 records.
     */
    public int getClickCount() {
        if (isSubclass15()) {
            return BKit.byte2Int(rawData[22]);
        }
        return 0;
    }

    /**
     * Joins bytes 23 and 24 through BKit.bytes2Int, only for 0x11 records.
     */
    public int getHDCount() {
        if (isSubclass16()) {
            byte[] l = new byte[2];

            l[0] = rawData[23];
            l[1] = rawData[24];
            return BKit.bytes2Int(l);
        }
        return 0;
    }

    private DeviceType getDeviceTypeByName(String name) {
        if (name.equals("well_doctor")) {
            return DeviceType.MH90N;
        } else if (name.contains("well_baby")) {
            return DeviceType.MH80NX;
        } else if (name.equals("well_baby")
                || name.equals("baby")
                || name.equals("Thermometer_L")
                || name.equals("Thermometer_R")) {
            return DeviceType.MH80N;
        } else if (name.equals("TemperatureSensor") || name.equals("renmenia")) {
            return DeviceType.MH70N;
        } else {
            return DeviceType.Unknown;
        }
    }

    /**
     * Overrides the type and enables the broadcast only when the stored name matches exactly.
     */
    public void extendDevice(String name, DeviceType deviceType) {
        if (this.name.equals(name)) {
            this.type = deviceType;
            this.enable = true;
        }
    }

    /**
     * A disabled broadcast reports Unknown even though the public type field may hold another
     * value.
     */
    public DeviceType getDeviceType() {
        if (enable) {
            return type;
        } else {
            return DeviceType.Unknown;
        }
    }

    /**
     * Chooses by the type field, not by enable. The server offset is passed as the time, so the
     * sample time becomes the current clock plus the offset.
     */
    public Serializable getSamplingData() {
        if (type == DeviceType.MH80NX) {
            return SamplingData_MH80X.parseDeviceBroadcast(rawData, serverTimeOffset);
        } else if (type == DeviceType.MH80N1) {
            return SamplingData_MH80X.parseDeviceBroadcast(rawData, serverTimeOffset);
        } else {
            return null;
        }
    }

    public byte[] getRawData() {
        return this.rawData;
    }

    /**
     * 判断协议版本
     */
    public boolean isUnifiedProtocol_1() {
        // Looks only at the first element of BKit.getBooleanArray for byte 11.
        return BKit.getBooleanArray(this.rawData[Index_Flag])[0] == 1;
    }


    private static final int Index_Flag = 11;
    private static final int Index_DeviceType = 12;

    @Override
    public String toString() {
        return "DeviceBroadcast {" +
                " enable=" + enable +
                ", address=" + address +
                ", name=" + name +
                ", rssi=" + rssi +
                ", timestamp=" + timestamp +
                ", type=" + type +
                ", serverTimeOffset=" + serverTimeOffset +
                '\n' + ", rawData=" + BKit.byte2List(rawData) +
                " }";
    }

    /**
     * Byte 16 read unsigned (0 to 255); records of 16 bytes or fewer give 0.
     */
    public int getBattery() {
        if (rawData.length > 16) {
            return (rawData[16] & 0xFF);
        }

        return 0;
    }

    /**
     * Returns false once more than 9 seconds have passed since the timestamp, e.g. timestamp 1000
     * and shifted now 10001 give 10000 < 10001; otherwise the bytes are compared.
     */
    public boolean isDataEquals(byte[] data) {
        long l1 = timestamp + Interval_DataUpdate_Time;
        long l2 = System.currentTimeMillis() + serverTimeOffset;

        if (l1 < l2) {
            return false;
        }

        return Arrays.equals(rawData, data);
    }
}
