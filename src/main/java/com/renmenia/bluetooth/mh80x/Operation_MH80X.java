/*
 * Builds request frames in the layout Event_MH80X parses: two start bytes, a code byte, a length
 * byte, the data bytes, then one trailing byte. Each builder fills that shape with a zero
 * placeholder as its last byte and returns what CRC8.append produces from it. No state is kept, so
 * the builders can be called in any order.
 */
package com.renmenia.bluetooth.mh80x;

import com.renmenia.bluetooth.utils.BKit;
import com.renmenia.bluetooth.utils.CRC8;

public class Operation_MH80X {

    private static final byte StartFlag_High = (byte) 0x55;
    private static final byte StartFlag_Low = (byte) 0xAA;

    private static final int Index_StartFlag_High = 0;
    private static final int Index_StartFlag_Low = 1;
    private static final int Index_Code = 2;
    private static final int Index_DataLength = 3;
    private static final int CRC_Length = 1;

    private static final byte Empty = 0x00;



    /**
     * Each request code equals the Event_MH80X code of the same name minus 0x80, e.g. GET_VERSION
     * 0x09 against 0x89; TEST is 0xF0 in both, and SET_OFD_EMPTY has no counterpart there.
     */
    public static final byte Authentication = 0x0F;//鉴权
    public static final byte SET_DEVICE_NAME = 0x01;//设备名称
    public static final byte SET_DEVICE_TIME = 0x02;//设备时间
    public static final byte SET_TCV = 0x03;//额外的测温基础值
    public static final byte GET_TCV = 0x04;//额外的测温基础值结果
    public static final byte GET_HIS_TOTAL = 0x05;//获取历史数据包的总字节数
    public static final byte GET_HIS_DATA = 0x06;//获取历史数据包的某一包数据
    public static final byte GET_BATTERY_LEVEL = 0x07;//获取设备电量
    public static final byte GET_VERSION = 0x09;//获取设备版本
    public static final byte SET_OFD_EMPTY = 0x08;//清空历史数据
    public static final byte TEST = (byte) 0xF0;//通讯测试
    public static final byte SET_SLEEP = 0x0A;//休眠指令，内容：无


    /**
     * Sent as GET_HIS_DATA's single data byte; DeviceMH80NX chooses among Top, Next and End from
     * its index and never picks Repeat.
     */
    public static final byte ReadMode_Top = 0x00;//从帽子重置，重读
    public static final byte ReadMode_Next = 0x01;//获取下一组
    public static final byte ReadMode_End = 0x04;//获取历史最后一组数据，重读
    public static final byte ReadMode_Repeat = 0x02;//重读当前请求组数据



    /**
     * 设置设备名称
     * @param name 内容：ASCII编码的字符串类型
     */
    public static byte[] setDeviceName(String name) {
        // Encodes with the platform default charset, UTF-8 on Android, and the length byte is the
        // encoded byte count, so a name must fit in 255 bytes; a null name throws
        // NullPointerException.
        byte[] bName = name.getBytes();
        byte[] headsName = new byte[bName.length + 4 + CRC_Length];
        headsName[0] = StartFlag_High;
        headsName[1] = StartFlag_Low;
        headsName[2] = SET_DEVICE_NAME;
        headsName[3] = (byte) bName.length;
        for (int i = 0; i < bName.length; i++) {
            headsName[i + 4] = bName[i];
        }
        return CRC8.append(headsName);
    }

    /**
     * 校准设备时间
     * @param timeSign 基于1970年时间差
     */
    public static byte[] setDeviceTime(long timeSign) {
        // Uses bSecond as four bytes written in reverse, index 3 first, while its length goes into
        // the length byte, so the frame is consistent only when BKit returns exactly four bytes.
        byte[] bSecond = BKit.secondToBytes(BKit.getSecondWithBaseTime(timeSign));
        byte[] heads = new byte[]{StartFlag_High, StartFlag_Low, SET_DEVICE_TIME,
                (byte) bSecond.length, bSecond[3], bSecond[2], bSecond[1], bSecond[0], Empty
        };
        return CRC8.append(heads);
    }

    /**
     * 设置测温的基础值
     * @param value 测温基础值
     */
    public static byte[] setCalibrateTemp(byte value) {
        // Carries one data byte, making a six-byte array with the placeholder.
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, SET_TCV, 1, value, Empty
        };
        return CRC8.append(heads);
    }
    /**
     * 获取测温的基础值
     */
    public static byte[] getCalibrateTemp() {
        // Requests without data carry length 0, so the array is four header bytes plus the
        // placeholder; the other zero-length builders below repeat this shape with their own
        // codes.
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, GET_TCV, 0, Empty
        };
        return CRC8.append(heads);
    }
    /**
     * 获取历史数据总字节数
     */
    public static byte[] getHistoryDataCount() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, GET_HIS_TOTAL, 0, Empty
        };
        return CRC8.append(heads);
    }

    /**
     * 获取历史数据
     * @param readMode 这个在设备一体机接收文件的时候用，本身传终端时，无用
     */
    public static byte[] getHistoryData(byte readMode) {
        // readMode is the single data byte; DeviceMH80NX.getHistoryData picks it from the
        // requested index.
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, GET_HIS_DATA, 1, readMode, Empty
        };
        return CRC8.append(heads);
    }

    /**
     * 获取电量
     */
    public static byte[] getBattery() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, GET_BATTERY_LEVEL, 0, Empty
        };
        return CRC8.append(heads);
    }

    /**
     * 获取设备版本
     */
    public static byte[] getVersion() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, GET_VERSION, 0, Empty
        };
        return CRC8.append(heads);
    }


    /**
     * 清除所有的数据
     */
    public static byte[] cleanData() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, SET_OFD_EMPTY, 0, Empty
        };
        return CRC8.append(heads);
    }
    /**
     * 休眠指令
     */
    public static byte[] sleep() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, SET_SLEEP, 0, Empty
        };
        return CRC8.append(heads);

    }
    /**
     * 设备与手机鉴权
     */
    public static byte[] authentication() {
        byte[] heads = new byte[]{
                StartFlag_High, StartFlag_Low, Authentication, 0, Empty
        };
        return CRC8.append(heads);
    }



}
