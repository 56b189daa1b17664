package com.renmenia.bluetooth.model;

import com.renmenia.bluetooth.enums.DeviceType;

public interface ISamplingData {
    // Sampling time
    public long getSamplingTime();
    // Temperature
    public double getTemperature();
    // Environment Temperature
    public double getEnvTemp();
    // Humidity
    public double getHumidity();
    // Device type
    public DeviceType getDeviceType();
    // Raw data
    public byte[] getRawData();
    public boolean isEnable();
    // Set front end display temperature
    public void setShowTemperature(double temp);
    // Get the front end to display the temperature
    public double getShowTemperature();
}
