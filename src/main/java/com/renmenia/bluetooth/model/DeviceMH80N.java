/*
 * Decodes notification packets from an MH80N thermometer into DeviceInfo values or lists of
 * history records, and supplies the GATT UUIDs and request hooks of IDeviceMH. parsingData is the
 * single entry point: it reads a big-endian total length from bytes 2-3 and a type code from byte
 * 8, then dispatches to a setter that reads little-endian fields from byte 9 onward. History
 * packets longer than one notification are collected in the DeviceInfo's byte buffer and finished
 * by isHistoryOtherData on later calls, so the same DeviceInfo must be passed each time. The
 * record size comes from an earlier history-total packet.
 */
package com.renmenia.bluetooth.model;

import android.text.TextUtils;
import android.util.Log;

import com.renmenia.bluetooth.utils.BKit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceMH80N implements IDeviceMH {
    public static final UUID Service_Serialport=UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID Charact_Serialport01=UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID Charact_Serialport02=UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn on
     * notifications for a characteristic.
     */
    public static final UUID Descriptor_Notification=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID Service_OAD=UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public static final UUID Charact_Identify=UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID Charact_Block=UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");

    /**
     * The codes below are compared with the signed byte at this offset; 0x80-0x83 are cast to byte
     * so they equal the -128 to -125 values read from the array.
     */
    final int TYPE_INDEX=8;
    final byte TYPE_TEMP_MEAS=1;
    final byte TYPE_BATT_PERCENT=2;
    final byte TYPE_TEMP_MODIF=3;
    final byte TYPE_HIS_TOTAL=4;
    final byte TYPE_HIS_DATA=5;
    final byte TYPE_SYSTEM_ID=(byte)0x80;
    final byte TYPE_FIRMWARE_VER=(byte)0x81;
    final byte TYPE_HARDWARE_VER1=(byte)0x82;
    final byte TYPE_HARDWARE_VER2=(byte)0x83;
    private String deviceName;
    public IEvent sEvent=null;
    public DeviceMH80N(String deviceName){
        this.deviceName=deviceName;
    }
    /**
     * Prefixes a log tag with the last character of deviceName, or "?" when the name is null or
     * empty.
     */
    private String getSide(String logTag){
        if(!TextUtils.isEmpty(deviceName)) {
            return deviceName.substring(deviceName.length() - 1) + logTag;
        }else{
            return "?"+logTag;
        }
    }
    /**
     * sEvent is public and assigned from outside; nothing in this class sets it.
     */
    public void reset(){
        if(sEvent!=null){
            sEvent.clean();
        }
    }
    public UUID svcSerialport(){
        return Service_Serialport;
    }
    public UUID chrSerialportWrite(){
        return Charact_Serialport01;
    }
    public UUID chrSerialportNotify(){
        return Charact_Serialport02;
    }
    public UUID chrSerialportNotifyDesc(){
        return Descriptor_Notification;
    }
    public UUID svcOAD(){
        return Service_OAD;
    }
    public UUID chrOADIdentify(){
        return Charact_Identify;
    }
    public UUID chrOADBlock(){
        return Charact_Block;
    }
    /**
     * Returns the updated DeviceInfo, a List of DeviceInfo records for history data, or null when
     * a history packet arrives before any record length is known. It is synchronized because the
     * pending history buffer in DeviceInfo is read and changed across calls.
     */
    public synchronized Object parsingData(DeviceInfo deviceInfo, byte[] data){
        if(deviceInfo==null){
            // A fresh DeviceInfo has no pending buffer, so the continuation check is skipped.
            deviceInfo=new DeviceInfo();
        }else {
            Object r=isHistoryOtherData(deviceInfo, data);
            if (r!=null) return r;
        }
        int len=data.length;
        // Packets of 8 bytes or fewer have no type byte and leave deviceInfo unchanged.
        if(len<=TYPE_INDEX){
            return deviceInfo;
        }
        Log.w(getSide("_response"), "code:" + data[TYPE_INDEX]);
        switch (data[TYPE_INDEX]){
            case TYPE_TEMP_MEAS:
                parsingTemperatureMeas(data,len,deviceInfo);
                Log.w(getSide("【Sampling】"), "" + deviceInfo.getTemperature() + "" + deviceInfo.getEnvTemperature() + "" + deviceInfo.getHumidity() + "" + BKit.byte2List(data));
                break;
            case TYPE_BATT_PERCENT:
                setBattery(data,len,deviceInfo);
                break;
            case TYPE_TEMP_MODIF:
                setCalibrateTemp(data,len,deviceInfo);
                break;
            case TYPE_HIS_TOTAL:
                setHistoryDataHead(data,len,deviceInfo);
                break;
            case TYPE_HIS_DATA:
                return getHistoryData1(data,len,deviceInfo);
            // System ID is recognised but nothing is stored.
            case TYPE_SYSTEM_ID:
                break;
            case TYPE_FIRMWARE_VER:
                setFirmwareVersion(data,len,deviceInfo);
                break;
            case TYPE_HARDWARE_VER1:
            case TYPE_HARDWARE_VER2:
                setHardwareVersion(data,len,deviceInfo);
                break;
        }
        return deviceInfo;
    }
    void setTemperature(DeviceInfo deviceInfo,byte[] data){
        // Little-endian 16-bit reading at bytes 13-14; for raw 1000 the cubic gives about 34.56,
        // and any result above 43 is capped to 43.
        double raw = (data[13]&0xff) + (data[14]&0xff) * 256.0;
        // Cubic fit from the raw 16-bit reading to body temperature
        double tmp=Math.pow(raw,3.0)*-2.0013e-10+Math.pow(raw,2.0)*1.6283e-06+raw*-0.012402+45.537;
        if(tmp>43){
            tmp=43.0;
        }
        deviceInfo.setTemperature(tmp);
    }
    void setHumidity(DeviceInfo deviceInfo,byte[] data) {
        int idx = 15;
        // The low two bits are masked off; for bytes 0x00,0x80 the value is 32768 *
        // 0.0019073486328125 - 6 = 56.5.
        double humidity_raw = (((data[idx++] & 0xff) + (data[idx++] & 0xff) * 256) & 0xfffc) * 0.0019073486328125 - 6;//16bit voltage value to humidity
        deviceInfo.setHumidity(humidity_raw);
    }
    void setTime(DeviceInfo deviceInfo,byte[] data) {
        int idx = 9;
        // Four little-endian bytes at 9-12 count seconds, which are scaled by 1000 and added to
        // the base from BKit.getBaseTime().
        long second=((data[idx++] & 0xff) +(data[idx++] & 0xff) * 256+(data[idx++] & 0xff) * 256*256+(data[idx] & 0xff) * 256*256*256)*1000L+BKit.getBaseTime();
        deviceInfo.setTime(second);
    }
    void setEnvTemp(DeviceInfo deviceInfo,byte[] data,int len) {
        // Needs bytes 17-18; for a reading of 32768 the result is 87.86 - 46.85 = 41.01.
        if(len>=19){
            int idx = 17;
            double vt= (((data[idx++]&0xff) + (data[idx++]&0xff) * 256) & 0xfffc) * 0.0026812744140625;//16bit voltage value to env temperature
            deviceInfo.setEnvTemperature(-46.85 + vt);
        }
    }
    void setBattery(byte[] data,int len, DeviceInfo deviceInfo){
        if(len>9){
            deviceInfo.setBattery(data[9]&0xff);
        }
    }
    void setCalibrateTemp(byte[] data,int len,DeviceInfo deviceInfo){
        // Two little-endian bytes at 9-10, stored as the raw integer with no scaling.
        if(len>=11){
            int temperature=(data[9] & 0xff)+(data[10] & 0xff)*256;
            deviceInfo.setCalibrationTemp(temperature);
        }
    }
    void setHistoryDataHead(byte[] data,int len,DeviceInfo deviceInfo){
        // Stores the number of history records and the bytes per record; getHistoryData2 returns
        // null until this length is set.
        if(len>=13){
            int count=(data[9] & 0xff)+(data[10] & 0xff)*256;
            int byteLength=(data[11] & 0xff)+(data[12] & 0xff)*256;
            deviceInfo.setHistoryDataCount(count);
            deviceInfo.setHistoryDataLength(byteLength);
        }
    }
    void parsingTemperatureMeas(byte[] data,int len, DeviceInfo deviceInfo){
        // A measurement needs at least 18 bytes, must match its declared length exactly, and bytes
        // 9-12 all 0xFF mark an empty reading.
        if(len<=17){
            return;
        }
        int dataLength=(data[2]&0xff)*256+(data[3]&0xff);
        if(len!=dataLength){
            return;
        }
        if(data[9] == -1 && data[10] == -1 && data[11] == -1 && data[12] == -1){
            return; //Invalid packet header
        }
        setTemperature(deviceInfo, data);
        setEnvTemp(deviceInfo, data,dataLength);
        setTime(deviceInfo, data);
        setHumidity(deviceInfo, data);
    }
    /**
     * Acts only while a history packet is being collected (canSendMsg false and buffer not empty);
     * otherwise it returns null so parsingData parses the data normally. Each chunk is appended,
     * and until the 4 header bytes and the declared length are buffered, deviceInfo is returned
     * unchanged. Once complete, the records are decoded, the flag is restored and the buffer
     * cleared; if no record length is known the DeviceInfo itself is returned.
     */
    Object isHistoryOtherData(DeviceInfo deviceInfo,byte[] data){
        if (deviceInfo.isCanSendMsg()) return null;
        if (deviceInfo.isEmpty()) return null;
        for (byte b : data) deviceInfo.setByte(b);
        byte[] nd = deviceInfo.getData();
        int len = nd.length;
        if(len<4){
            return deviceInfo;
        }
        byte[] d = new byte[len];
        System.arraycopy(nd, 0, d, 0, len);
        // 16 * 16 is 256, so this is the same big-endian length read in parsingTemperatureMeas.
        int packageLen = (d[2] & 0xff) * 16 * 16 + (d[3] & 0xff);
        if(packageLen>len){
            return deviceInfo;
        }
        Object r=getHistoryData2(d, len, deviceInfo);
        deviceInfo.setCanSendMsg(true);
        deviceInfo.clear();
        return r != null ? r : deviceInfo;
    }
    void setHardwareVersion(byte[] data,int len,DeviceInfo deviceInfo){
        // Bytes 9 to the end become the version text using the platform default charset.
        byte[] hardware=new byte[len-9];
        System.arraycopy(data, 9, hardware, 0, hardware.length);
        String version=new String(hardware);
        deviceInfo.setHardwareVersion(version);
    }
    void setFirmwareVersion(byte[] data,int len,DeviceInfo deviceInfo){
        byte[] firmware=new byte[len-9];
        System.arraycopy(data, 9, firmware, 0, firmware.length);
        String version=new String(firmware);
        deviceInfo.setFirmwareVersion(version);
    }
    /**
     * When the declared length fits in this packet, records are decoded at once; otherwise
     * canSendMsg is cleared and the packet stored so later calls continue it through
     * isHistoryOtherData.
     */
    Object getHistoryData1(byte[] data,int len,DeviceInfo deviceInfo){
        byte[] data2 = new byte[len];
        System.arraycopy(data, 0, data2, 0, len);
        int packageLen = (data2[2] & 0xff) * 16 * 16 + (data2[3] & 0xff);
        if(packageLen<=len){
            Object obj=getHistoryData2(data2, len, deviceInfo);
            return obj;
        }else {
            // Incomplete packet: buffer it until the rest arrives
            deviceInfo.setCanSendMsg(false);
            deviceInfo.clear();
            for(int i=0;i<len;i++) deviceInfo.setByte(data2[i]);
        }
        return deviceInfo;
    }
    /**
     * Splits the payload after byte 8 into records of the length from setHistoryDataHead; for len
     * 49 and length 10, count is 4, starting at offsets 9, 19, 29 and 39. Each record holds time,
     * body temperature, humidity and environment temperature at offsets 0-3, 4-5, 6-7 and 8-9,
     * decoded as for a live measurement.
     */
    Object getHistoryData2(byte[] data,int len,DeviceInfo deviceInfo){
        int byteLength=deviceInfo.getHistoryDataLength();
        if(byteLength<=0){
            return null;
        }
        List<DeviceInfo> infos=new ArrayList<>();
        // A 19-byte packet with bytes 12 and 13 both 0xFF is treated as holding no records and
        // gives an empty list.
        if(len==19){
            if((data[12]==-1)&(data[13]==-1)){
                return infos;
            }
        }
        int count=(len-9)/byteLength;
        if(count<=0){
            return infos;
        }
        for(int i=0;i<count;i++){
            DeviceInfo info=new DeviceInfo();
            //data[9]-[12] time
            int si=9+(byteLength*i);
            // A trailing record with fewer than 10 bytes left is dropped and ends the loop.
            if(si+10>len){
                break;
            }
            int idx = si;
            long second=((0xff&data[idx+3])*256*256*256+(0xff&data[idx+2])*256*256+(0xff&data[idx+1])*256+(0xff&data[idx]))*1000L+ BKit.getBaseTime();
            info.setTime(second);
            //data[13]-[14] temperature
            double raw = (data[si+4]&0xff) + (data[si+5]&0xff) * 256.0;
            double tmp=Math.pow(raw,3.0)*-2.0013e-10+Math.pow(raw,2.0)*1.6283e-06+raw*-0.012402+45.537;
            if(tmp>43){
                tmp=43.0;
            }
            info.setTemperature(tmp);
            //data[15]-[16] humidity
            double th = (((data[si+6] & 0xff) + (data[si+7] & 0xff) * 256) & 0xfffc) * 0.0019073486328125 - 6;//16bit voltage value to humidity
            info.setHumidity(th);
            //data[17]-[18] temperature in environment
            double env = (((data[si+8] & 0xff) + (data[si+9] & 0xff) * 256) & 0xfffc) * 0.0026812744140625;//16bit voltage value to env temperature
            env = env + -46.85;
            info.setEnvTemperature(env);

            infos.add(info);
        }
        return infos;
    }
    /**
     * Performs no write and always reports success; setName does the same.
     */
    public boolean authentication(IGattAction response){
        return true;
    }
    /**
     * Each request method hands a byte array to the caller's IGattAction and returns its onWrite
     * result as is.
     */
    public boolean calibrationTime(IGattAction response,long timeMS){
        int second=BKit.getSecondWithBaseTime(timeMS);
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getHistoryData(IGattAction response,int timeout){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getHistoryDataSize(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getFirmwareVersion(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getHardwareVersion(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getCalibrateTemp(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean setName(IGattAction response, String name){
        return true;
    }
    public boolean shutdown(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean getBattery(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    public boolean clearData(IGattAction response){
        byte[] d={};
        return response.onWrite(d);
    }
    /**
     * Returns the type byte sign-extended, so codes 0x80-0x83 come back as -128 to -125; data must
     * be longer than 8 bytes.
     */
    public int getCode(byte[] data){
        return data[TYPE_INDEX];
    }
}
