/*
 * Device found in a scan, built either from a bluetooth broadcast or as a fixed test sample.
 */
package com.lorsafen.mammary.bean;

import com.renmenia.bluetooth.model.DeviceBroadcast;

/**
 * 搜索到的设备
 */
public class ScanedDevice {

    public String name;
    public String mac;
    public String sn;

    public int rssi = 0;
    public int dbCount = 0;
    public int type;
    public int click;
    public transient String rawDB;


    public ScanedDevice() {
    }

    /**
     * Copies name, address, signal, count, type value and click count from the broadcast. db and
     * its type must be non-null, and rawDB is left unset.
     */
    public ScanedDevice(DeviceBroadcast db) {
        this.name = db.getName();
        this.mac = db.getAddress();
        this.rssi = db.getRssi();
        this.dbCount = db.count;
        this.type = db.type.getValue();
        this.click = db.getClickCount();
    }

    /**
     * Fixed sample values for testing without a real scan.
     */
    public static ScanedDevice buildTest() {
        ScanedDevice scanedDevice = new ScanedDevice();
        scanedDevice.name = "Thermometer_R";
        scanedDevice.mac = "BA:03:22:3E:91:BD";
        scanedDevice.rssi = -40;
        scanedDevice.dbCount = 10;
        scanedDevice.type = 2;
        scanedDevice.click = 1;
        return scanedDevice;
    }
}
