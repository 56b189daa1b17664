/*
 * Holds settings for a BLE scan: target name or names, exact-match flag, an RSSI limit, a bonded
 * device MAC and a scan timeout. Per-model constants supply default names, timeouts and RSSI
 * limits.
 */
package com.renmenia.bluetooth.utils;

import java.util.ArrayList;

public class BLEScanFilter {

    private String  bondDeviceMac  = "";

    public String   name           = ""; //搜索的目标BLE名称
    public ArrayList<String>
                    names          = new ArrayList<String>(); //搜索多个BLE名称

    public boolean  isNameEqual    = false; //是否名字完全相等才接收

    private final long Min_ScanTime; //最短搜索时间
    private final long Max_ScanTime; //最长搜索时间
    /**
     * Starts at 15000 without passing the bounds check; only setScanTime clamps.
     */
    private long    scanTime       = 15000; //搜索超时时间

    public int      rssiLimit      = 0; //低于多少以下rssi不处理


    public static final String  Name_MH90N        = "well_doctor";
    public static final long    Default_ScanTime_MH90N = 10000; //搜索超时时间
    public static final int     Default_RSSI_MH90N     = -60;


    public static final String  Name_MH70N_Release    = "TemperatureSensor";
    public static final String  Name_MH70N_Test       = "renmenia";
    public static final long    Default_ScanTime_MH70N = 15000; //搜索超时时间
    public static final int     Default_RSSI_MH70N     = -60;


    public static final String  Name_MH80X            = "well_baby";
    /**
     * Same string as Name_MH80X.
     */
    public static final String  Name_MH80N            = "well_baby";
    public static final String  Name_MH80N_Apple      = "baby";
    public static final String  Name_MH80N_L          = "Thermometer_L";
    public static final String  Name_MH80N_R          = "Thermometer_R";
    public static final long    Default_ScanTime_MH80N = 15000; //搜索超时时间
    public static final int     Default_RSSI_MH80N     = -70;



    public BLEScanFilter() {
        Min_ScanTime = 5000;
        Max_ScanTime = 60000;
    }

    public void setBondDeviceMac(String mac){
        bondDeviceMac = mac;
    }

    public String getBondDeviceMac(){
        return bondDeviceMac;
    }

    public long setScanTime(long t) {
        // Clamps to 5000..60000 ms, e.g. 3000 becomes 5000, and returns the stored value.
        if (t < Min_ScanTime) t = Min_ScanTime;
        else if (t > Max_ScanTime) t = Max_ScanTime;
        scanTime = t;
        return t;
    }

    public long getScanTime() {
        return scanTime;
    }


    public static BLEScanFilter buildCommon() {
        BLEScanFilter filter = new BLEScanFilter();
        // These assignments repeat the field initializers, giving an empty name, partial matching
        // and an RSSI limit of 0.
        filter.name = "";
        filter.isNameEqual = false;
        filter.rssiLimit = 0;
        return filter;
    }



}
