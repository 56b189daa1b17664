package com.lorsafen.mammary.bean;

/**
 * Response of the factory test upload: code 0 is success, msg is shown to the tester.
 */
public class DeviceTest {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
