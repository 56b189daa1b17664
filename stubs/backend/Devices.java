// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sensors the server knows, by serial number (SN): recorded by the factory test (addDevice)
 * or added in-process with add. A sensor is one side; the 4th character of its SN is '1' for
 * left and '0' for right. MACs are kept without colons, upper-case, as the app stores mac_l/mac_r.
 */
public class Devices {

    /** One sensor; its public fields are the TestInfo80 answer (getDevice, queryDevice). */
    public static class Device {
        public int bat;
        /** 1 left, 0 right. */
        public int lr;
        public String mac;
        public String device_id;
        public String hard_ver = "";
        public String soft_ver = "";
        public String device_name = "";
        public int bcst_count;
        public String bcst_bytes = "";
        public int rssi;
        public double temperature;
        public double humidity;
        public double env_temp;
        public int hard_id;
        public int light_judge;
        public int out_judge;
        public int on_judge;
        /** The account the sensor is bound to, or null; never sent. */
        public transient Account owner;
    }

    private final Map<String, Device> bySn = new LinkedHashMap<>();

    /** "ba:03:22:3e:91:bd" and "BA03223E91BD" are the same sensor. */
    public static String normalMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim().toUpperCase();
    }

    /** The side a SN names: 1 left, 0 right, -1 when its 4th character is neither. */
    public static int sideOf(String sn) {
        if (sn == null || sn.length() < 4) return -1;
        char c = sn.charAt(3);
        return c == '1' ? 1 : c == '0' ? 0 : -1;
    }

    /** Adds (or replaces) a sensor; lr 1 left, 0 right. */
    public synchronized Device add(String sn, String mac, int lr) {
        Device device = new Device();
        device.device_id = sn;
        device.mac = normalMac(mac);
        device.lr = lr;
        device.device_name = lr == 1 ? "Thermometer_L" : "Thermometer_R";
        return put(device);
    }

    /** Stores a sensor under its SN, keeping the owner of the one it replaces. */
    synchronized Device put(Device device) {
        Device old = bySn.get(device.device_id);
        if (old != null) device.owner = old.owner;
        bySn.put(device.device_id, device);
        return device;
    }

    public synchronized Device bySn(String sn) {
        return bySn.get(sn);
    }

    public synchronized Device byMac(String mac) {
        String key = normalMac(mac);
        if (key.isEmpty()) return null;
        for (Device device : bySn.values()) {
            if (device.mac.equals(key)) return device;
        }
        return null;
    }

    public synchronized List<Device> all() {
        return new ArrayList<>(bySn.values());
    }
}
