/*
 * Static helpers for the BLE code: they count seconds from local midnight on 2000-01-01, pack and
 * unpack integers as bytes in either byte order, hex-format byte arrays, start bonding with a
 * device, and format numbers through DecimalFormat. No state is kept, so calls can come in any
 * order.
 */
package com.renmenia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;

public class BKit {


    /**
     * 当前时间加上偏移量(毫秒),得到距基准时间的秒数
     */
    public static int getSecondWithBaseTime(long time) {
        // The base is rebuilt on every call from the default time zone, so the result shifts if
        // that zone changes.
        long base = getBaseTime();
        long t = System.currentTimeMillis() - base + time;
        // Integer division truncates toward zero, e.g. 1500 ms past base plus offset 0 gives 1.
        int second = (int) (t / 1000);
        Log.e("getSecondWithBaseTime", "result:" + second);
        return second;
    }

    /**
     * 获取基准时间(本地时区 2000-01-01 00:00:00.000)
     */
    public static long getBaseTime(){
        long baseTime = 0;
        // Calendar.getInstance starts at now in the default zone; each field down to milliseconds
        // is overwritten, giving local midnight.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        baseTime = c.getTime().getTime();
        Log.e("getBaseTime", "result:" + baseTime + " RawOffset:" + c.getTimeZone().getRawOffset());
        return baseTime;
    }

    /**
     * 按照直接截取的方式
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Throws ArrayIndexOutOfBoundsException when begin+count runs past src.
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
    }

    /**
     * 按小端序写入4字节数组,只写入表示该值所需的字节数
     */
    public static byte[] secondToBytes(int s){
        // Negative values are complemented so leading-zero counting measures magnitude; e.g. -1
        // becomes 0 and takes one 0xFF byte.
        int i = s < 0 ? ~s : s;
        // Bit length plus 8, so i2/8 is the byte count for the value including a sign bit; e.g.
        // 300 (0x12C) has 23 leading zeros, i2=17, two bytes 0x2C 0x01 and two zero bytes after
        // them.
        int i2 = 40 - Integer.numberOfLeadingZeros(i);
        byte[] res = new byte[4];
        for (int i3=0; i3 < i2/8; i3++){
            res[i3] = (byte)(s >>> (i3 * 8));
        }
        return res;
    }

    public static String byte2List(byte[] data){
        if (data == null || data.length == 0) return "";
        String list = "[";
        for (byte b : data) {
            // Masking with 0xff makes negative bytes print as two hex digits, e.g. -1 as "ff".
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) hex = '0' + hex;
            list += hex + " ";
        }
        // Drops the trailing space, e.g. {1, -1} gives "[01 ff]".
        list = list.substring(0, list.length() - 1) + "]";
        return list;
    }

    /**
     * 将byte转换为一个2进制的int类型
     */
    public static int bytes2Int(byte[] buf) {
        int num = 0;
        // Big-endian: each byte shifts earlier ones up, so with more than 4 bytes only the last 4
        // survive.
        for (int i = 0; i < buf.length; ++i) {
            num <<= 8;
            num |= (int) (buf[i] & 0xff);
        }
        return num;
    }

    public static int bytes2Int(byte[] buf, boolean isLittleEnding) {
        byte[] arr = new byte[4];
        // Shorter input leaves high indexes zero; input over 4 bytes throws.
        for (int i = 0; i < buf.length; ++i) arr[i] = buf[i];

        if (isLittleEnding) {
            // Little-endian assembles arr[0] as the low byte, e.g. {0x01, 0x02} gives 0x0201 =
            // 513.
            int qian2 = arr[1] << 8 & 0x0000FF00;
            int qian = (arr[0] & 0x000000ff) | qian2;
            int hou2 = arr[3] << 24 & 0xFF000000;
            int hou = hou2 | (arr[2] << 16 & 0x00FF0000);
            return qian | hou;
        } else {
            int qian2 = arr[0] << 24 & 0xFF000000;
            int qian = qian2 | (arr[1] << 16 & 0x00FF0000);
            int hou2 = arr[2] << 8 & 0x0000FF00;
            int hou = hou2 | (arr[3] & 0x000000ff);
            return qian | hou;
        }
    }

    public static long bytes2long(byte[] buf) {
        long num = 0;
        // Reads exactly the first 8 bytes, most significant first; shorter arrays throw.
        for (int i = 0; i < 8; ++i) {
            num <<= 8;
            num |= (buf[i] & 0xff);
        }
        return num;
    }

    /**
     * 配对设备方法
     */
    public static void createBond(BluetoothDevice device)  {
        try {
            // Only devices that are not bonded get a bond request; any reflection failure is
            // printed and swallowed.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                Boolean returnValue = (Boolean) createBondMethod.invoke(device);
                Log.e("【createBond】", "开始配对 returnValue:" + returnValue);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 得到格式化后的数值,格式化失败时返回原值
     */
    public static String formatDouble(String old, String format) {
        String formattedStr = old;
        try {
            double number = Double.parseDouble(old);
            // When old does not parse, the catch keeps the original string.
            formattedStr = new DecimalFormat(format).format(number);
        } catch (Exception e) {} //failed
        return formattedStr;
    }

    public static Double formatDouble(Double old, String format) {
        Double formattedStr = old;
        try {
            // Formatting then parsing back fails for patterns with grouping, e.g. "#,##0.0" on
            // 1234.5 gives "1,234.5", and then old is returned.
            formattedStr = Double.valueOf(new DecimalFormat(format).format(old));
        } catch (Exception e) {} //failed
        return formattedStr;
    }


    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Fills from the end, so index 0 holds the top bit, e.g. 0x05 gives {0,0,0,0,0,1,0,1}.
        for (int i = 8 - 1; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b >>= 1;
        }
        return array;
    }

    /**
     * Build a uint16_t out of 2 bytes; msb first then lsb.
     */
    static public short buildUint16(byte hi, byte lo) {
        // lo is masked so its sign bit does not subtract from hi, e.g. hi 0x12, lo -1 gives
        // 0x12FF.
        return (short) ((hi << 8) + (lo & 0xff));
    }

    /**
     * Convert byte to unsigned 32 bit number.
     */
    static public int byte2Int(byte value) {
        return value & 0xff;
    }

    /**
     * Return the most and least significant bytes of a uint16_t
     */
    static public byte hiUint16(short v) {
        return (byte) (v >> 8);
    }

    static public byte loUint16(short v) {
        return (byte) (v & 0xff);
    }

    //Converts a given short value to an array of two bytes.
    //short x = 0x9527 应该转换出来 bytes[95 27]
    public static byte[] short2Byte (short s) {
        return new byte[] {hiUint16(s), loUint16(s)};
    }

}
