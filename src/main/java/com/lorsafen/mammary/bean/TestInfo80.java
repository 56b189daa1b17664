/*
 * Builds a flat record of one device reading by merging the scan broadcast (address, count, raw
 * bytes, signal strength) with the device readings (battery, versions, temperature, humidity). The
 * caller supplies the side and the three check flags. build is the only way the code fills it. It
 * copies values into fields and keeps no reference to the broadcast or device objects.
 */
package com.lorsafen.mammary.bean;

import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.utils.BKit;

public class TestInfo80 {
    public int bat;
    public int lr;
    public String mac;
    public String device_id;
    public String hard_ver;
    public String soft_ver;
    public String device_name;
    public int bcst_count;
    public String bcst_bytes;
    public int rssi;
    public double temperature;
    public double humidity;
    public double env_temp;
    //1.CT8	2.1.V2	3.T2	4.T2Plus 5.MT1
    public int hard_id;
    //0---没有问题  1---光线太强
    public int light_judge;
    //0---没有问题  1---没对位
    public int out_judge;
    //0---没有问题  1---没上身
    public int on_judge;

    public static TestInfo80 build(DeviceBroadcast deviceBroadcast, final DeviceInfo device, String device_id, int lr, boolean light_judge, boolean out_judge, boolean on_judge) {
        TestInfo80 testInfo80=new TestInfo80();
        // The colons are stripped from the address, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        testInfo80.mac=deviceBroadcast.getAddress().replace(":","");
        testInfo80.bat= device.getBattery();
        testInfo80.lr= lr;
        testInfo80.device_id=device_id;
        testInfo80.hard_ver= device.getHardwareVersion();
        testInfo80.soft_ver= device.getFirmwareVersion();
        testInfo80.device_name= device.getName();
        testInfo80.bcst_count=deviceBroadcast.count;

        // The buffer is 37 bytes. Only the first 34 raw bytes are copied, so the last three stay
        // zero. Raw data shorter than 34 bytes makes arraycopy throw.
        byte[] data=new byte[34+3];
        System.arraycopy(deviceBroadcast.getRawData(), 0, data, 0, 34);
        testInfo80.bcst_bytes= BKit.byte2List(data);

        testInfo80.rssi=deviceBroadcast.getRssi();
        testInfo80.temperature= device.getTemperature();
        testInfo80.humidity= device.getHumidity();
        testInfo80.env_temp= device.getEnvTemperature();
        testInfo80.hard_id=device.hard_id;

        // Each true flag is stored as 1 and each false flag as 0, matching the field comments
        // above.
        testInfo80.light_judge=light_judge?1:0;
        testInfo80.out_judge=out_judge?1:0;
        testInfo80.on_judge=on_judge?1:0;
        return testInfo80;
    }
}
