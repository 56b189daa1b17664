/*
 * Decodes MH80X readings from 9-byte history records or from BLE broadcast packets into
 * Serializable sample objects. The array constructor reads one record: a 4-byte big-endian seconds
 * count added to BKit's base time, then two 2-byte values in hundredths and a 1-byte humidity.
 * buildList cuts a package into records for that constructor, broadcastData2HistoryData repacks
 * broadcast bytes 17 to 21 into the same record layout, and parseDeviceBroadcast reads those
 * broadcast bytes directly. The enable flag tells callers whether parsing produced readings.
 */
package com.renmenia.bluetooth.mh80x;

import android.util.Log;

import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.model.ISamplingData;
import com.renmenia.bluetooth.utils.BKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SamplingData_MH80X implements ISamplingData, Serializable {

    /**
     * Record size in bytes: 4 for seconds, 2 for temperature, 2 for environment temperature and 1
     * for humidity.
     */
    public static final int Sampling_Length = 9;

    private static final long serialVersionUID = 4264166102019493378L;

    /**
     * struct
     */
    private long second = 0;
    private double temperature = 0d;
    private double humidity = 0d;
    private double envTemp = 0d;

    /**
     * build
     */
    private byte[] rawData = null;
    private boolean enable = false;
    private long samplingTime;

    private double showTemperature = 0d;

    public SamplingData_MH80X() {
    }

    /**
     * Keeps the caller's array as rawData. A null or short array logs an error and leaves enable
     * false with every reading at zero.
     */
    public SamplingData_MH80X(byte[] raw_0) {
        this.rawData = raw_0;
        if (rawData == null || rawData.length < Sampling_Length) {
            this.enable = false;
            Log.e("\u3010SamplingData_MH80X\u3011", "Error rawData:" + BKit.byte2List(this.rawData));
            return;
        }

        for (int i = 0; i < rawData.length; i++) {
            rawData[i] &= (0xFF);
        }

        //parse. 秒(4) & 温度(2) & 环境温度(2) & 湿度(1),总长度是 9 Byte
        this.second = (rawData[0] & 0xff) * 256 * 256 * 256 + (rawData[1] & 0xff) * 256 * 256 + (rawData[2] & 0xff) * 256 + (rawData[3] & 0xff);
        // Seconds become milliseconds past BKit's base time, e.g. bytes 0,0,1,44 give 300 seconds
        // and base + 300000 ms.
        this.samplingTime = BKit.getBaseTime() + (this.second * 1000);
        this.temperature = parseTemperature(rawData[4], rawData[5]);
        this.envTemp = parseEnvTemp(rawData[6], rawData[7]);
        this.humidity = parseHumidity(rawData[8]);

        this.enable = true;
    }

    /**
     * A length that is not a multiple of 9 returns an empty list rather than a partial one, e.g.
     * 27 bytes give 3 samples and 28 bytes give none.
     */
    public static List<SamplingData_MH80X> buildList(byte[] packageData) {
        List<SamplingData_MH80X> list = new ArrayList<>();
        int pkgLen = packageData.length;
        if (pkgLen % Sampling_Length > 0) {
            return list;
        }

        int count = pkgLen / Sampling_Length;
        for (int i = 0; i < count; i++) {
            int fromIndex = i * Sampling_Length;
            // Each sample gets its own copy because the constructor stores the array it receives.
            byte[] b = new byte[Sampling_Length];
            System.arraycopy(packageData, fromIndex, b, 0, Sampling_Length);

            SamplingData_MH80X sampling = new SamplingData_MH80X(b);
            list.add(sampling);
        }

        return list;
    }

    /**
     * Reads an unsigned big-endian value in hundredths, e.g. 0x0E,0x74 is 3700 and gives 37.00,
     * then passes it through BKit.formatDouble with pattern #.00; zero stays 0.
     */
    private static double parseTemperature(byte high, byte low) {
        double temperature;
        int h = (high & 0xff) * 256;
        int l = (low & 0xff);
        int hl = h + l;
        if (hl > 0) {
            temperature = hl / 100.0d;
        } else {
            temperature = 0;
        }

        return BKit.formatDouble(temperature, "#.00");
    }

    /**
     * Unsigned byte, so the result is 0 to 255 with no scaling.
     */
    private static int parseHumidity(byte humidity) {
        int temp = humidity & 0xff;
        return temp;
    }

    /**
     * Same decoding as parseTemperature, applied to the environment temperature bytes.
     */
    private static double parseEnvTemp(byte high, byte low) {
        double envTemp;
        int h = (high & 0xff) * 256;
        int l = low & 0xff;
        int hl = h + l;
        if (hl > 0) {
            envTemp = hl / 100.0d;
        } else {
            envTemp = 0;
        }

        return BKit.formatDouble(envTemp, "#.00");
    }

    public boolean isEnable() {
        return enable;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getEnvTemp() {
        return envTemp;
    }

    public long getSamplingTime() {
        return samplingTime;
    }

    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MH80NX;
    }

    /**
     * The time argument is added to the current clock, not to BKit's base time. Input under 22
     * bytes still returns an object holding the raw bytes, with enable false and zero readings.
     */
    public static Serializable parseDeviceBroadcast(byte[] broadcastData, long time) {
        SamplingData_MH80X samplingData = new SamplingData_MH80X();
        samplingData.samplingTime = System.currentTimeMillis() + time;
        samplingData.rawData = broadcastData;

        //temp
        if (broadcastData.length >= 22) {
            samplingData.temperature = parseTemperature(broadcastData[17], broadcastData[18]);
            samplingData.envTemp = parseEnvTemp(broadcastData[19], broadcastData[20]);
            samplingData.humidity = parseHumidity(broadcastData[21]);
            samplingData.enable = true;
        } else {
            samplingData.enable = false;
        }
        return samplingData;
    }

    /**
     * Builds a 9-byte record in the layout the constructor reads, so the result can go to
     * buildList. It takes readings from broadcast bytes 17 to 21. Input shorter than 22 bytes
     * returns null.
     */
    public static byte[] broadcastData2HistoryData(byte[] broadcastData, long time) {
        // The seconds value is narrowed to int before BKit turns it into the four bytes the
        // constructor reads back.
        long second = BKit.getSecondWithBaseTime(time);

        byte[] secondBytes = BKit.secondToBytes((int) second);

        if (broadcastData.length >= 22) {
            byte[] result = new byte[Sampling_Length];

            //second
            result[0] = secondBytes[0];
            result[1] = secondBytes[1];
            result[2] = secondBytes[2];
            result[3] = secondBytes[3];

            //temperature
            result[4] = broadcastData[17];
            result[5] = broadcastData[18];

            //envTemp
            result[6] = broadcastData[19];
            result[7] = broadcastData[20];

            //humidity
            result[8] = broadcastData[21];
            return result;
        }

        return null;
    }

    /**
     * Never set by parsing; it keeps 0 until setShowTemperature is called.
     */
    public double getShowTemperature() {
        return showTemperature;
    }

    public void setShowTemperature(double showTemperature) {
        this.showTemperature = showTemperature;
    }

    @Override
    public String toString() {
        return "ST:" + getTemperature() +
                " ET:" + getEnvTemp() +
                " EH:" + getHumidity() +
                " RD:" + BKit.byte2List(getRawData());
    }
}
