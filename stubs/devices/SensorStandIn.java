// Stand-in for the left/right sensor, for runs and tests under Robolectric (the units themselves can't be had here).
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * One sensor unit as the phone sees it over the air: it advertises its readings, takes a GATT
 * connection, answers the frames written to its serial port and notifies live samples.
 * <p>
 * GATT table: serial service 0000fff0 (write fff1, notify fff2) and OAD service 0000ffc0
 * (identify ffc1, block ffc2), all on the Bluetooth base UUID; notify and identify carry the
 * configuration descriptor 00002902.
 * <p>
 * Frames both ways: 55 AA code len data[len] CRC-8 (polynomial 0x07, init 0, over all bytes
 * before it). A reply carries the request's code + 0x80; notifications go out in 20-byte chunks.
 * Times are seconds since 2000-01-01 00:00 local time, big-endian; temperatures are hundredths
 * of a degree, big-endian; humidity is one byte. A history record is sec(4) temp(2) env(2) hum(1).
 * <p>
 * Memory: every sample and every added history record is kept until a history transfer has sent
 * it: GET_HIS_TOTAL counts them, GET_HIS_DATA Top starts again from the first, Next goes on,
 * Repeat sends the last group again (23 records at most a group), and End, or a Next with
 * nothing left, ends the transfer: what was sent is dropped and the answer is an empty group.
 * <p>
 * Everything the phone receives is posted to the main looper, never called back inside the
 * phone's own call, as a real stack delivers it. The Robolectric side (names, scans, the GATT
 * connection) is test code: devices.SensorRadio.
 */
public class SensorStandIn {

    public static final UUID Service_Serial = uuid(0xfff0);
    public static final UUID Charact_Write = uuid(0xfff1);
    public static final UUID Charact_Notify = uuid(0xfff2);
    public static final UUID Descriptor_Config = uuid(0x2902);
    public static final UUID Service_OAD = uuid(0xffc0);
    public static final UUID Charact_Identify = uuid(0xffc1);
    public static final UUID Charact_Block = uuid(0xffc2);

    private static final int Chunk_Length = 20;
    private static final int Group_Records = 23;
    private static final int Record_Length = 9;
    private static final int Advertising_Length = 62;

    public final String name;
    public final String address;
    public final BluetoothGattService serial, oad;
    public final BluetoothGattCharacteristic write, notify, identify, block;

    /** What the unit reports; the caller may change them at any time. */
    public int battery = 80;
    public int rssi = -60;
    public int model = 0x0E;
    public int hardId = 1;
    public int clicks = 0;
    public int calibration = 0;
    public String firmware = "1.00";
    public String hardware = "T2";
    /** The last reading, which the advertisement carries. */
    public double temperature, envTemperature;
    public int humidity;
    /** Set by SET_SLEEP: the unit ends the link and neither advertises nor takes connections. */
    public boolean asleep = false;

    private final List<byte[]> records = new ArrayList<>();
    private int sent = 0;
    private int lastGroup = 0;
    private long clockOffset = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Link link;

    public SensorStandIn(boolean isLeft, String address) {
        this.name = isLeft ? "Thermometer_L" : "Thermometer_R";
        this.address = address;
        serial = new BluetoothGattService(Service_Serial, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write = new BluetoothGattCharacteristic(Charact_Write,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = notifying(Charact_Notify);
        serial.addCharacteristic(write);
        serial.addCharacteristic(notify);
        oad = new BluetoothGattService(Service_OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        identify = notifying(Charact_Identify);
        block = new BluetoothGattCharacteristic(Charact_Block,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        oad.addCharacteristic(identify);
        oad.addCharacteristic(block);
    }

    public void addHistory(long epochMillis, double temp, double envTemp, int humidity) {
        records.add(record(epochMillis, temp, envTemp, humidity));
    }

    /** Records kept and not yet sent by a finished transfer. */
    public int historyCount() {
        return records.size();
    }

    /** A reading taken now by the unit's clock: kept, advertised, and notified when connected. */
    public void sample(double temp, double envTemp, int humidity) {
        temperature = temp;
        envTemperature = envTemp;
        this.humidity = humidity;
        byte[] record = record(System.currentTimeMillis() + clockOffset, temp, envTemp, humidity);
        records.add(record);
        if (link != null) send(link, 0x90, record);
    }

    /** The advertisement a scan sees now, or null while asleep or connected. */
    public ScanResult scanResult() {
        if (asleep || isConnected()) return null;
        byte[] ad = new byte[Advertising_Length];
        byte[] head = {0x02, 0x01, 0x06, 0x15, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) model};
        System.arraycopy(head, 0, ad, 0, head.length);
        ad[16] = (byte) battery;
        put16(ad, 17, hundredths(temperature));
        put16(ad, 19, hundredths(envTemperature));
        ad[21] = (byte) humidity;
        ad[22] = (byte) clicks;
        put16(ad, 23, records.size());
        byte[] localName = name.getBytes();
        ad[25] = (byte) (localName.length + 1);
        ad[26] = 0x09;
        System.arraycopy(localName, 0, ad, 27, localName.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(ad), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * A phone opened a GATT connection: returns the callback that stands between the phone's
     * gatt and its own callback, or null while asleep (the unit does not answer). open tells
     * whether the phone has not yet closed that gatt.
     */
    public BluetoothGattCallback connect(BluetoothGatt gatt, BluetoothGattCallback phone, BooleanSupplier open) {
        if (asleep) return null;
        link = new Link(gatt, phone, open);
        link.post(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        return link;
    }

    private boolean isConnected() {
        return link != null && link.open.getAsBoolean();
    }

    /** Answers one frame the phone wrote; a frame that is not whole or fails its CRC is dropped. */
    private void answer(Link l, byte[] f) {
        if (f == null || f.length < 5 || f[0] != 0x55 || f[1] != (byte) 0xAA
                || (f[3] & 0xFF) != f.length - 5 || crc(f, f.length - 1) != f[f.length - 1]) {
            return;
        }
        int code = f[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (code) {
            case 0x0F: // authentication
            case 0x01: // device name: acknowledged
                send(l, code | 0x80, new byte[]{1});
                break;
            case 0x02: // device time
                long seconds = ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                clockOffset = baseTime() + seconds * 1000 - System.currentTimeMillis();
                send(l, 0x82, new byte[]{1});
                break;
            case 0x03: // calibration value
                calibration = data[0] & 0xFF;
                send(l, 0x83, new byte[]{1});
                break;
            case 0x04: // calibration value, little-endian as the phone reads it
                send(l, 0x84, new byte[]{(byte) calibration, (byte) (calibration >> 8)});
                break;
            case 0x05: // records kept
                send(l, 0x85, new byte[]{(byte) (records.size() >> 8), (byte) records.size()});
                break;
            case 0x06:
                send(l, 0x86, group(data[0]));
                break;
            case 0x07:
                send(l, 0x87, new byte[]{(byte) battery});
                break;
            case 0x08: // clear
                records.clear();
                sent = 0;
                lastGroup = 0;
                send(l, 0x88, new byte[]{1});
                break;
            case 0x09: // 4 ASCII firmware + 4 ASCII hardware, space padded
                send(l, 0x89, (pad(firmware) + pad(hardware)).getBytes());
                break;
            case 0x0A: // sleep: acknowledge, then end the link
                send(l, 0x8A, new byte[]{1});
                asleep = true;
                if (link == l) link = null;
                l.post(() -> l.phone.onConnectionStateChange(l.gatt, 0x13, BluetoothProfile.STATE_DISCONNECTED));
                break;
            case 0xF0: // test: echoed
                send(l, 0xF0, data);
                break;
            default:
                break;
        }
    }

    private byte[] group(byte mode) {
        if (mode == 0x00) { // top
            sent = 0;
        } else if (mode == 0x02) { // repeat
            sent -= lastGroup;
        }
        int count = Math.min(Group_Records, records.size() - sent);
        if (mode == 0x04 || count == 0) { // end
            records.subList(0, sent).clear();
            sent = 0;
            lastGroup = 0;
            return new byte[0];
        }
        byte[] group = new byte[count * Record_Length];
        for (int i = 0; i < count; i++) {
            System.arraycopy(records.get(sent + i), 0, group, i * Record_Length, Record_Length);
        }
        sent += count;
        lastGroup = count;
        return group;
    }

    /** Frames a reply or sample and notifies it in chunks, if the phone enabled notifications. */
    private void send(Link l, int code, byte[] data) {
        if (!l.notifyOn) return;
        byte[] frame = new byte[data.length + 5];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) code;
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = crc(frame, frame.length - 1);
        for (int i = 0; i < frame.length; i += Chunk_Length) {
            l.notify(notify, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + Chunk_Length)));
        }
    }

    /** Between the phone's gatt and its callback; every callback is posted. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback phone;
        final BooleanSupplier open;
        boolean notifyOn;

        Link(BluetoothGatt gatt, BluetoothGattCallback phone, BooleanSupplier open) {
            this.gatt = gatt;
            this.phone = phone;
            this.open = open;
        }

        void post(Runnable r) {
            handler.post(() -> {
                if (open.getAsBoolean()) r.run();
            });
        }

        void notify(BluetoothGattCharacteristic c, byte[] value) {
            post(() -> {
                c.setValue(value);
                phone.onCharacteristicChanged(gatt, c);
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            post(() -> phone.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] value = d.getValue();
            boolean on = value != null && value.length > 0 && value[0] != 0;
            post(() -> phone.onDescriptorWrite(g, d, status));
            if (d.getCharacteristic() == notify) {
                notifyOn = on;
            } else if (d.getCharacteristic() == identify && on) {
                // OAD identify: the hardware id sits little-endian in bytes 6 and 7.
                notify(identify, new byte[]{0, 0, 0, 0, 0, 0, (byte) hardId, (byte) (hardId >> 8)});
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue() == null ? null : c.getValue().clone();
            post(() -> phone.onCharacteristicWrite(g, c, status));
            if (c == write) answer(this, frame);
        }
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                        | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(Descriptor_Config,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static byte[] record(long epochMillis, double temp, double envTemp, int humidity) {
        long seconds = (epochMillis - baseTime()) / 1000;
        byte[] r = new byte[Record_Length];
        for (int i = 0; i < 4; i++) r[i] = (byte) (seconds >> (24 - 8 * i));
        put16(r, 4, hundredths(temp));
        put16(r, 6, hundredths(envTemp));
        r[8] = (byte) humidity;
        return r;
    }

    /** 2000-01-01 00:00:00 in the default time zone. */
    private static long baseTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000, Calendar.JANUARY, 1);
        return c.getTimeInMillis();
    }

    private static int hundredths(double value) {
        return (int) Math.round(value * 100);
    }

    private static void put16(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    private static String pad(String s) {
        return (s + "    ").substring(0, 4);
    }

    private static byte crc(byte[] b, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
        }
        return (byte) crc;
    }

    private static UUID uuid(int short16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16));
    }
}
