/*
 * One sample of time, temperature, ambient temperature and humidity; every field defaults to 0.
 */
package com.lorsafen.mammary.bean;

/**
 * 采样点
 */
public class SamplingPoint {
    public long time = 0;
    public double temp = 0;
    public double envTemp = 0;
    public double humidity = 0;

    public SamplingPoint() {

    }

    public SamplingPoint(long time, double temp, double envTemp, double humidity) {
        this.time = time;
        this.temp = temp;
        this.envTemp = envTemp;
        this.humidity = humidity;
    }

}
