/*
 * One device log entry: code, time, user action and value.
 */
package com.lorsafen.mammary.bean;

public class DeviceLog {
    public int code;
    public long time;
    public int act;
    public String val;
}
