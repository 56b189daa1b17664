/*
 * Mutable record of one device's details, such as name, calibration, battery, system ID, versions
 * and history counters, together with a single reading of temperature, humidity, environment
 * temperature and time. It also holds a byte buffer: setByte appends one byte, getData copies the
 * buffer out, and clear empties it. buildByCSV builds an instance from string fields.
 */
package com.renmenia.bluetooth.model;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    private String name;
    private int calibrationTemp = 0;
    /**
     * Battery and the history counters start at -1 and keep it until a setter runs.
     */
    private int battery = -1;
    private String systemID;
    private String firmwareVersion;
    private String hardwareVersion;
    private int historyDataLength = -1;
    private int historyDataCount = -1;
    private int downloadedHistoryDataCount = -1;

    /**
     * Starts true; only setCanSendMsg changes it.
     */
    private boolean isCanSendMsg = true;
    private List<Byte> bytes = new ArrayList<>();
    private double temperature;
    private double humidity;
    private double envTemperature;
    private long time;
    public int hard_id;
    public boolean isAuth;

    /**
     * A 10-character time gets three zeros appended, turning seconds into milliseconds, e.g.
     * 1234567890 becomes 1234567890000; other lengths are parsed unchanged. Non-numeric text makes
     * Long.valueOf or Double.valueOf throw NumberFormatException. isAuth is true only when auth is
     * exactly "0", and a null auth gives false.
     */
    public static DeviceInfo buildByCSV(String time, String temperature, String humidity, String envTemperature, String auth) {
        DeviceInfo deviceInfo = new DeviceInfo();
        time = time.length() == 10 ? time + "000" : time; // 获取时间戳
        deviceInfo.setTime(Long.valueOf(time));
        deviceInfo.setTemperature(Double.valueOf(temperature));
        deviceInfo.setHumidity(Double.valueOf(humidity));
        deviceInfo.setEnvTemperature(Double.valueOf(envTemperature));
        deviceInfo.isAuth = "0".equals(auth);
        return deviceInfo;
    }

    public void setByte(byte aByte) {
        // Appends to the end, so getData returns bytes in the order they were added.
        bytes.add(aByte);
    }

    public void clear() {
        bytes.clear();
    }

    public boolean isEmpty() {
        return bytes.isEmpty();
    }

    /**
     * Returns a new array on each call and leaves the buffer unchanged; an empty buffer gives a
     * zero-length array.
     */
    public byte[] getData() {
        byte[] bs = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            bs[i] = bytes.get(i);
        }

        return bs;
    }

    public boolean isCanSendMsg() {
        return isCanSendMsg;
    }

    public void setCanSendMsg(boolean canSendMsg) {
        isCanSendMsg = canSendMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCalibrationTemp() {
        return calibrationTemp;
    }

    public void setCalibrationTemp(int calibrationTemp) {
        this.calibrationTemp = calibrationTemp;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getHistoryDataLength() {
        return historyDataLength;
    }

    public void setHistoryDataLength(int historyDataLength) {
        this.historyDataLength = historyDataLength;
    }

    public int getHistoryDataCount() {
        return historyDataCount;
    }

    public void setHistoryDataCount(int historyDataCount) {
        this.historyDataCount = historyDataCount;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getEnvTemperature() {
        return envTemperature;
    }

    public void setEnvTemperature(double envTemperature) {
        this.envTemperature = envTemperature;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
