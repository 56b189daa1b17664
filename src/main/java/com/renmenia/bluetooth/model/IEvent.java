/*
 * Declares a response collector: bytes are added with addResponse, isValidly and isFinish report
 * its state, the getters expose decoded values, and clean resets it, as DeviceMH80N.reset calls.
 */
package com.renmenia.bluetooth.model;

public interface IEvent {
    public void clean();
    public void addResponse(byte[] data);
    public boolean isValidly();
    public boolean isFinish();
    public boolean getCalibrationTimeSuccess();
    public byte[] getCalibrationTemp();
    public byte[] getSamplingRawData();
    public int getHistoryDataSize();
    public byte[] getData();
    public String getSystemId();
    public String getHardwareVersion();
    public String getFirmwareVersion();
    public int getBattery();
    public int getHistoryDataCount();
    public int getCode();
    public String getDeviceName();
}
