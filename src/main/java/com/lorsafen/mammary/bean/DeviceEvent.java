/*
 * Device event report: upgrade or error type, error code, sensor side, user action and value.
 */
package com.lorsafen.mammary.bean;

public class DeviceEvent {
    public long id;
    public String mac;
    public int code;    //错误代码
    public int type;    //类型，0：升级，1：错误上报
    // 以下是多次错误上报时携带的信息
    public long time;
    public int lr;      //左右哪侧传感器，仅错误上报时有意义
    public int act;     //用户操作,
    public String val;
    public String account;
}
