/*
 * Reassembles and checks one response frame. As parsed here a frame is two start bytes, a code
 * byte, a length byte N, N data bytes and one CRC byte, N + 5 bytes in all. Each addResponse call
 * appends a chunk to rawList and re-evaluates completion; once complete, the data bytes are copied
 * to dataArray and CRC8.check over the N + 5 bytes sets validity. The getters then decode
 * dataArray for the code they expect and log on any other code.
 */
package com.renmenia.bluetooth.mh80x;

import android.util.Log;

import com.renmenia.bluetooth.model.IEvent;
import com.renmenia.bluetooth.utils.BKit;
import com.renmenia.bluetooth.utils.CRC8;

import java.util.ArrayList;
import java.util.List;

public class Event_MH80X implements IEvent {


    public static final byte Authentication = (byte) 0x8F;//鉴权结果
    public static final byte SET_DEVICE_NAME = (byte) 0x81;//设置设备名称结果
    public static final byte SET_DEVICE_TIME = (byte) 0x82;//校准时间结果
    public static final byte GET_TCV = (byte) 0x84;//获取额外的测温基础值
    public static final byte SET_TCV = (byte) 0x83;//设置额外的测温基础值结果
    public static final byte GET_HIS_TOTAL = (byte) 0x85;//获取历史总字节数

    public static final byte GET_VERSION = (byte) 0x89;//获取设备版本
    public static final byte GET_HIS_DATA = (byte) 0x86;//获取历史数据
    public static final byte GET_BATTERY_LEVEL = (byte) 0x87;//获取电池电量
    public static final byte ON_SAMPLING = (byte) 0x90;//设备采样
    public static final byte TEST = (byte) 0xF0;
    public static final byte SET_SLEEP = (byte) 0x8A;//休眠指令


    private static final byte StartFlag_High = (byte) 0x55;
    private static final byte StartFlag_Low = (byte) 0xAA;

    private static final int Index_StartFlag_High = 0;
    private static final int Index_StartFlag_Low = 1;
    private static final int Index_Code = 2;
    private static final int Index_DataLength = 3;
    private static final int CTRL_Length = 4;
    private static final int CRC_Length = 1;
    private static final int Version_Length = 4;


    /**
     * Read as unsigned, so a length byte of 0xC8 means 200 data bytes; at most 255.
     */
    private int dataLength = 0;//主体数据长度
    private ArrayList<Byte> rawList = new ArrayList<>();
    private boolean isFinish = true;//此协议是否解析完成
    private boolean validly = false;//此包数据是否有效
    private byte[] dataArray = null;//除去控制和CRC 数据部分
    /**
     * Kept sign-extended from the code byte, so 0x89 is stored as -119 and equals GET_VERSION;
     * masking it with 0xFF would stop any comparison with the byte constants above from matching.
     */
    private int code = 0;


    public Event_MH80X() {
        code = 0x00;
    }

    public Event_MH80X(byte[] array) {
        addResponse(array);
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    @Override
    public void clean() {
        this.isFinish = true;
        this.validly = false;
        dataLength = 0;
        rawList = new ArrayList<>();
        dataArray = null;
        code = 0;
    }

    @Override
    public boolean isValidly() {
        return validly;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public byte[] getData() {
        return dataArray;
    }

    @Override
    public void addResponse(byte[] array) {
        parseData(array);
    }

    /**
     * Sign-extended the same way: a third byte of 0x90 returns -112.
     */
    public static int getCode(byte[] array) {
        return array.length > Index_Code ? array[Index_Code] : 0;
    }

    /**
     * 解析数据，并CRC校验
     */
    private boolean parseData(byte[] array) {
        // Bytes accumulate across chunks, so the header fields below are always re-read from the
        // first four buffered bytes; the buffer must hold four bytes before those reads, or
        // rawList.get throws IndexOutOfBoundsException.
        for (byte b : array) {
            rawList.add(b);
        }
        code = rawList.get(Index_Code);
        int totalLength = 0;
        dataLength = rawList.get(Index_DataLength);
        dataLength = dataLength & 0xFF;
        totalLength = rawList.size() - CTRL_Length;
        //是否够一包数据的长度
        isFinish = (totalLength - CRC_Length) >= dataLength;
        if (isFinish) {
            if (CTRL_Length + dataLength > rawList.size()) {//补充小于最小值的异常和超过最大值的异常
                this.validly = false;
            } else {
                List<Byte> listData = rawList.subList(CTRL_Length, CTRL_Length + dataLength);
                dataArray = new byte[dataLength];//存储主体字节组
                for (int i = 0; i < listData.size(); i++) {
                    dataArray[i] = listData.get(i);
                }
                //测试CRC校验
                byte[] frame = new byte[CTRL_Length + dataLength + CRC_Length];
                for (int i = 0; i < frame.length; i++) frame[i] = rawList.get(i);
                validly = CRC8.check(frame);
                Log.w("【parseData】", "" + BKit.byte2List(array) + " Code:" + Integer.toHexString(code & 0xFF)+ "" + validly);
            }

            return this.validly;
        }
        return false;
    }

    /**
     * 获取固件版本
     */
    @Override
    public String getFirmwareVersion() {
        String firmwareVersion = "";
        if (code == GET_VERSION) {
            byte[] heads = new byte[Version_Length];
            System.arraycopy(dataArray, 0, heads, 0, Version_Length);
            firmwareVersion = new String(heads).trim();
        } else {
            Log.e("【GFV Error】", "code:" + code);
        }
        return firmwareVersion;
    }

    /**
     * 获取硬件版本
     */
    @Override
    public String getHardwareVersion() {
        // Same decoding on data bytes 4 to 7, so the GET_VERSION reply needs at least eight data
        // bytes.
        String hardwareVersion = "";
        if (code == GET_VERSION) {
            byte[] heads = new byte[Version_Length];
            System.arraycopy(dataArray, Version_Length, heads, 0, Version_Length);
            hardwareVersion = new String(heads).trim();
        } else {
            Log.e("【GHV Error】", "code:" + code);
        }
        return hardwareVersion;
    }

    @Override
    public byte[] getCalibrationTemp() {
        byte[] temps = new byte[0];
        if (code == GET_TCV) {
            temps = dataArray;
        }else{
            Log.e("【GCT Error】", "code:" + code);
        }
        return temps;
    }

    @Override
    public int getHistoryDataCount() {
        int count = 0;
        if (code == GET_HIS_TOTAL) {
            // High byte first: data 0x01, 0x2C gives 1 * 256 + 44 = 300.
            count = (0x00FF & dataArray[0]) * 256 + (0x00FF & dataArray[1]);
        } else {
            Log.e("", "code:" + code);
        }
        return count;
    }

    @Override
    public int getHistoryDataSize() {
        // Fixed at 9 whatever the frame holds.
        return 9;
    }

    @Override
    public int getBattery() {
        int result = 0;
        if (code == GET_BATTERY_LEVEL) {
            result = 0x000000FF & dataArray[0];
        } else {
            Log.e("【GB Error】", "code:" + code);
        }
        return result;
    }

    @Override
    public byte[] getSamplingRawData() {
        byte[] result = new byte[0];
        if (code == 0) {
            result = dataArray;
        } else {
            Log.e("", "code:" + code);
        }
        return result;
    }

    @Override
    public boolean getCalibrationTimeSuccess() {
        boolean result = false;
        if (code == SET_DEVICE_TIME) {
            result = dataArray[0] == 0x01;
        } else {
            Log.e("", "code:" + code);
        }
        return result;
    }

    /**
     * Reads the SET_DEVICE_NAME reply rather than setting anything: true only when the first data
     * byte is exactly 1.
     */
    public boolean setDeviceName() {
        boolean result = false;
        if (code == SET_DEVICE_NAME) {
            result = dataArray[0] == 0x01;
        } else {
            Log.e("【SDN Error】", "code:" + code);
        }
        return result;
    }

    @Override
    public String getDeviceName() {
        return "";
    }


    @Override
    public String getSystemId() {
        return "";
    }


}
