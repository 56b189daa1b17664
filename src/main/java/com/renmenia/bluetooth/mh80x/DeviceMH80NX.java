/*
 * Drives one device's framed protocol over GATT: it supplies the service, characteristic and
 * descriptor UUIDs the connection layer uses, turns each request into a frame from Operation_MH80X
 * written through an IGattAction, and decodes notification chunks. parsingData keeps the frame
 * being assembled in sEvent across calls, appending chunks until Event_MH80X reports it complete,
 * then copies decoded fields into the caller's DeviceInfo. History frames instead yield a new List
 * of DeviceInfo, so callers must check the type of the returned Object.
 */
package com.renmenia.bluetooth.mh80x;

import android.text.TextUtils;
import android.util.Log;

import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.model.IDeviceMH;
import com.renmenia.bluetooth.model.IEvent;
import com.renmenia.bluetooth.model.IGattAction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceMH80NX implements IDeviceMH {


    public final static UUID Service_Serialport = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");//通用串口透传服务
    public final static UUID Charact_Serialport01 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");//串口透传服务-写特征
    public final static UUID Charact_Serialport02 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");//串口透传服务-读/通知特征
    public final static UUID Descriptor_Notification = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//通知特征-描述器

    public final static UUID Service_OAD = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");//OAD 服务
    public final static UUID Charact_Identify = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");//OAD 服务-OAD identify
    public final static UUID Charact_Block = UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb");//OAD 服务-OAD block

    /**
     * Shared by successive parsingData calls; reset cleans it in place, and a cleaned Event_MH80X
     * reports finished, so the next chunk starts a new frame.
     */
    public IEvent sEvent = null;

    /**
     * Used only for its last character, which prefixes log tags.
     */
    private String deviceName;

    public DeviceMH80NX(String name) {
        this.deviceName = name;
    }

    @Override
    public void reset () {
        if(null != sEvent)
            sEvent.clean();
    }

    @Override
    public UUID svcSerialport() {
        return Service_Serialport;
    }

    @Override
    public UUID chrSerialportWrite() {
        return Charact_Serialport01;
    }

    @Override
    public UUID chrSerialportNotify() {
        return Charact_Serialport02;
    }

    @Override
    public UUID chrSerialportNotifyDesc() {
        return Descriptor_Notification;
    }


    @Override
    public UUID svcOAD() {
        return Service_OAD;
    }

    @Override
    public UUID chrOADIdentify() {
        return Charact_Identify;
    }

    @Override
    public UUID chrOADBlock() {
        return Charact_Block;
    }

    /**
     * For name "ABC-L" and title "_response" this gives "L_response"; a null or empty name gives
     * "?_response".
     */
    private String getSide(String title){
        if (!TextUtils.isEmpty(deviceName)){
            return deviceName.substring(deviceName.length() - 1) + title;
        }
        return "?" + title;
    }

    /**
     * Synchronized so two callback threads cannot update sEvent at once. A null info is replaced
     * with a fresh DeviceInfo, and while the frame is incomplete or fails its check that info is
     * returned unchanged.
     */
    @Override
    synchronized public Object parsingData(DeviceInfo info, byte[] datas) {

        //聚合拆分包的数据 直至完整包
        if (info == null){
            info = new DeviceInfo();
        }
        // A finished event, including one that failed validation, is discarded and this chunk
        // starts a new frame; otherwise the chunk is appended to the pending one.
        if (sEvent == null || sEvent.isFinish()) {
            sEvent = new Event_MH80X(datas);
        } else {
            sEvent.addResponse(datas);
        }

        if (sEvent.isFinish() && sEvent.isValidly()) {
            return processSerialportResponse(info, sEvent);
        }
        return info;

    }

    /**
     * Switches on the code as a sign-extended int; the byte constants widen the same way, so 0x90
     * matches as -112 on both sides. Replies with no handling here return info unchanged.
     */
    private Object processSerialportResponse(DeviceInfo info, IEvent event) {
        Log.w(getSide("_response"),"code:" + event.getCode());
        switch (event.getCode()){
            case Event_MH80X.ON_SAMPLING:
                SamplingData_MH80X sData = new SamplingData_MH80X(event.getData());
                Log.w(getSide("【Sampling】"),"" + sData.toString());

                info.setTemperature(sData.getTemperature());
                info.setHumidity(sData.getHumidity());
                info.setEnvTemperature(sData.getEnvTemp());
                info.setTime(sData.getSamplingTime());
                break;
            case Event_MH80X.GET_VERSION:
                info.setFirmwareVersion(event.getFirmwareVersion());
                info.setHardwareVersion(event.getHardwareVersion());
                break;
            case Event_MH80X.GET_TCV:
                byte[] tempBase = event.getCalibrationTemp();
                // Little-endian, low byte first: data 0x2C, 0x01 gives 1 * 256 + 44 = 300, unlike
                // the high-byte-first history count.
                info.setCalibrationTemp((0x00FF & tempBase[1]) * 256 + (0x00FF & tempBase[0]));
                break;
            case Event_MH80X.GET_HIS_TOTAL://总字节数
                info.setHistoryDataCount(event.getHistoryDataCount());
                info.setHistoryDataLength(event.getHistoryDataSize());
                String debug = " Count:" + info.getHistoryDataCount() + " Size:" + info.getHistoryDataLength() + " ";
                Log.e(getSide("_HistoryData"),debug);
                break;
            case Event_MH80X.GET_BATTERY_LEVEL:
                info.setBattery(event.getBattery());
                Log.e(getSide("_Battery"), "result:" + info.getBattery());
                break;
            case Event_MH80X.Authentication:
                // Only a first data byte of exactly 1 sets isAuth; any other value clears it.
                info.isAuth = event.getData()[0] == 1;
                break;
            case Event_MH80X.SET_DEVICE_NAME:

                break;
            case Event_MH80X.SET_DEVICE_TIME:
                break;
            case Event_MH80X.GET_HIS_DATA:
                // Builds new DeviceInfo objects, one per parsed record, and returns the list
                // instead of info, which this branch leaves untouched.
                List<SamplingData_MH80X> sDatas = SamplingData_MH80X.buildList(event.getData());
                List<DeviceInfo> sInfos = new ArrayList<>();
                for (SamplingData_MH80X data:sDatas) {
                    DeviceInfo dInfo = new DeviceInfo();
                    dInfo.setTime(data.getSamplingTime());
                    dInfo.setTemperature(data.getTemperature());
                    dInfo.setHumidity(data.getHumidity());
                    dInfo.setEnvTemperature(data.getEnvTemp());

                    sInfos.add(dInfo);
                }
                return sInfos;
            case Event_MH80X.SET_TCV:

                break;
            case Event_MH80X.SET_SLEEP:

                break;
            case Event_MH80X.TEST:
                break;
            default:
                break;
        }
        return info;
    }

    @Override
    public boolean authentication(IGattAction action) {//鉴权
        return action.onWrite(Operation_MH80X.authentication());
    }
    @Override
    public boolean setName(IGattAction action, String name) {//设置名称
        return action.onWrite(Operation_MH80X.setDeviceName(name));
    }
    @Override
    public boolean calibrationTime(IGattAction action, long time) {//校准时间
        return action.onWrite(Operation_MH80X.setDeviceTime(time));
    }
    /**
     * Index 0 sends ReadMode_Top, -1 sends ReadMode_End, and any other value, positive or below
     * -1, sends ReadMode_Next; the index itself is never transmitted.
     */
    @Override
    public boolean getHistoryData(IGattAction action, int index) {//获取历史数据
        byte readMode = Operation_MH80X.ReadMode_Next;
        if (index == 0) {
            readMode = Operation_MH80X.ReadMode_Top;
        } else if (index == -1) {
            readMode = Operation_MH80X.ReadMode_End;
        }
        return action.onWrite(Operation_MH80X.getHistoryData(readMode));
    }
    @Override
    public boolean getFirmwareVersion(IGattAction action) {//获取设备固件版本
        return action.onWrite(Operation_MH80X.getVersion());
    }
    /**
     * Sends the same version request as getFirmwareVersion; a single GET_VERSION reply fills both
     * version fields.
     */
    @Override
    public boolean getHardwareVersion(IGattAction action) {//获取设备硬件版本
        return action.onWrite(Operation_MH80X.getVersion());
    }

    @Override
    public boolean shutdown(IGattAction action) {
        return action.onWrite(Operation_MH80X.sleep());
    }

    /**
     * Reads the code from offset 2 of a raw chunk without buffering it, sign-extended like
     * Event_MH80X's; chunks of two bytes or fewer give 0.
     */
    @Override
    public int getCode(byte[] datas) {
        return Event_MH80X.getCode(datas);
    }

    /**
     * 获取测温基准值
     */
    @Override
    public boolean getCalibrateTemp(IGattAction action) {
        return action.onWrite(Operation_MH80X.getCalibrateTemp());
    }

    @Override
    public boolean getBattery(IGattAction action) {
        return action.onWrite(Operation_MH80X.getBattery());
    }

    /**
     * Sends the GET_HIS_TOTAL request; the reply sets the history count and the history data
     * length, which Event_MH80X fixes at 9.
     */
    @Override
    //获取历史数据的长度
    public boolean getHistoryDataSize(IGattAction action) {
        return action.onWrite(Operation_MH80X.getHistoryDataCount());
    }

    @Override
    public boolean clearData(IGattAction action) {
        return action.onWrite(Operation_MH80X.cleanData());
    }
}
