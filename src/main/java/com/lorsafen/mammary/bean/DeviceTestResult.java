/*
 * Device test response; isSuccess is true only when code is 0.
 */
package com.lorsafen.mammary.bean;

public class DeviceTestResult {
    public int code;
    public String msg;
    public TestInfo80 data;

    public boolean isSuccess() {
        return code == 0;
    }
}
