// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding sensors to the account: by Bluetooth scan (scanedDevice), by SN or QR code
 * (queryDevice then bindDevice), and unbinding a side. Refusal codes the app acts on:
 * 2 the sensors the scan found are bound to another account, 3 the SN is bound to another
 * account (both with the UserInfo data, whose service_phone the app offers to call),
 * 4 the server knows no such sensor (the app offers QR/SN binding), 5 scan again.
 */
final class BindingActions {

    private BindingActions() {
    }

    static void register(BackendServer server) {
        server.on("/api/device/scanedDevice", call -> scaned(server, call));
        server.on("/api/device/queryDevice", call -> {
            JsonArray found = new JsonArray();
            Devices.Device device = server.devices.bySn(call.str("device_id").trim());
            if (device != null && device.lr == call.body().get("lr").getAsInt()) {
                found.add(server.gson.toJsonTree(device));
            }
            return found;
        });
        server.on("/api/device/bindDevice", call -> {
            String left = call.str("device_id_left").trim();
            String right = call.str("device_id_right").trim();
            if (left.isEmpty() == right.isEmpty()) throw new Call.Failure(1, "name one sensor: device_id_left or device_id_right");
            int lr = left.isEmpty() ? 0 : 1;
            String sn = left.isEmpty() ? right : left;
            Devices.Device device = server.devices.bySn(sn);
            if (device == null) {
                throw new Call.Failure(4, "Sensor " + sn + " is not registered. Check the serial number.", server.userInfo(call.user));
            }
            if (device.lr != lr) {
                throw new Call.Failure(5, "Sensor " + sn + " is a " + side(device.lr) + " sensor. Scan the "
                        + side(lr) + " sensor's code again.", server.userInfo(call.user));
            }
            if (device.owner != null && device.owner != call.user) {
                throw new Call.Failure(3, "Sensor " + sn + " is bound to another account. Please contact customer service:",
                        server.userInfo(call.user));
            }
            bind(server, call.user, device);
            return server.userInfo(call.user);
        });
        server.on("/api/device/unbindDevice", call -> {
            String mac = Devices.normalMac(call.str("mac"));
            Account user = call.user;
            int lr;
            if (!mac.isEmpty() && mac.equals(user.mac_l)) {
                lr = 1;
            } else if (!mac.isEmpty() && mac.equals(user.mac_r)) {
                lr = 0;
            } else {
                throw new Call.Failure(1, "This sensor is not bound to your account");
            }
            Devices.Device device = server.devices.byMac(mac);
            if (device != null && device.owner == user) device.owner = null;
            setSide(user, lr, "", "");
            return server.userInfo(user);
        });
    }

    /**
     * The scan's answer. For each side, the account's own sensor when it has one bound, otherwise
     * the known sensors of that side bound to nobody; several of those narrow to the ones whose
     * button was pressed (click > 0). Exactly one per side binds both and answers the UserInfo
     * with bind_device [left, right] holding the macs as the scan sent them. Otherwise:
     * no known sensor in the scan 4, a side whose only sensors are someone else's 2, else 5.
     */
    private static Object scaned(BackendServer server, Call call) {
        Account user = call.user;
        List<JsonObject> scanned = new ArrayList<>();
        for (JsonElement e : call.json().getAsJsonArray()) scanned.add(e.getAsJsonObject());
        boolean anyKnown = false;
        JsonObject[] picked = new JsonObject[2];
        Devices.Device[] pickedDevice = new Devices.Device[2];
        int[] found = new int[2];
        boolean[] takenOnly = new boolean[2];
        for (int lr = 0; lr <= 1; lr++) {
            String own = lr == 1 ? user.mac_l : user.mac_r;
            List<JsonObject> candidates = new ArrayList<>();
            boolean taken = false;
            for (JsonObject s : scanned) {
                Devices.Device device = server.devices.byMac(s.get("mac").getAsString());
                if (device == null) continue;
                anyKnown = true;
                if (device.lr != lr) continue;
                if (own != null && !own.isEmpty()) {
                    if (device.mac.equals(own)) candidates.add(s);
                } else if (device.owner == null || device.owner == user) {
                    candidates.add(s);
                } else {
                    taken = true;
                }
            }
            if (candidates.size() > 1) {
                List<JsonObject> clicked = new ArrayList<>();
                for (JsonObject s : candidates) {
                    if (s.has("click") && s.get("click").getAsInt() > 0) clicked.add(s);
                }
                if (!clicked.isEmpty()) candidates = clicked;
            }
            found[lr] = candidates.size();
            takenOnly[lr] = candidates.isEmpty() && taken;
            if (candidates.size() == 1) {
                picked[lr] = candidates.get(0);
                pickedDevice[lr] = server.devices.byMac(picked[lr].get("mac").getAsString());
            }
        }
        if (!anyKnown) {
            throw new Call.Failure(4, "No registered sensor was found nearby. Bind by the QR code on the sensor?",
                    server.userInfo(user));
        }
        if (takenOnly[0] || takenOnly[1]) {
            throw new Call.Failure(2, "The " + (takenOnly[1] ? "left" : "right")
                    + " sensor found is bound to another account. Please contact customer service:", server.userInfo(user));
        }
        if (picked[0] == null || picked[1] == null) {
            throw new Call.Failure(5, "Found " + found[1] + " left and " + found[0] + " right sensors to bind."
                    + " Turn both sensors on, keep them near the phone (press the button on each) and scan again.",
                    server.userInfo(user));
        }
        bind(server, user, pickedDevice[1]);
        bind(server, user, pickedDevice[0]);
        JsonObject info = server.userInfo(user);
        JsonArray devices = new JsonArray();
        for (int lr = 1; lr >= 0; lr--) {
            JsonObject d = new JsonObject();
            d.addProperty("mac", picked[lr].get("mac").getAsString());
            d.addProperty("sn", pickedDevice[lr].device_id);
            devices.add(d);
        }
        info.add("bind_device", devices);
        return info;
    }

    /** Binds the sensor to the account on its side, freeing the one bound there before. */
    static void bind(BackendServer server, Account user, Devices.Device device) {
        String before = device.lr == 1 ? user.mac_l : user.mac_r;
        Devices.Device old = server.devices.byMac(before);
        if (old != null && old != device && old.owner == user) old.owner = null;
        device.owner = user;
        setSide(user, device.lr, device.mac, device.device_id);
    }

    /** mac_l / mac_r and bind_device [left, right] {mac, sn}; empty when neither side is bound. */
    private static void setSide(Account user, int lr, String mac, String sn) {
        if (lr == 1) {
            user.mac_l = mac;
        } else {
            user.mac_r = mac;
        }
        while (user.bind_device.size() < 2) {
            JsonObject empty = new JsonObject();
            empty.addProperty("mac", "");
            empty.addProperty("sn", "");
            user.bind_device.add(empty);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("mac", mac);
        entry.addProperty("sn", sn);
        user.bind_device.set(lr == 1 ? 0 : 1, entry);
        if (user.mac_l.isEmpty() && user.mac_r.isEmpty()) user.bind_device.clear();
    }

    private static String side(int lr) {
        return lr == 1 ? "left" : "right";
    }
}
