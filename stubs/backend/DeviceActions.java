// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The sensors' readings: history rows uploaded by the app; and the factory test's sensor records. */
final class DeviceActions {

    private DeviceActions() {
    }

    static void register(BackendServer server) {
        // Preview shops post to the Amqp variant; both keep the rows the same way.
        BackendServer.Action upload = call -> {
            for (JsonElement row : call.json().getAsJsonArray()) {
                call.user.history.add(row.getAsJsonObject());
            }
            return true;
        };
        server.on("/api/device/uploadTemperatureV31", upload);
        server.on("/api/device/uploadTemperatureAmqp", upload);

        // Factory test (answered {code, msg, data}): the tested sensor's record, in the query.
        server.on("/api/service/addDevice", call -> {
            String sn = call.param("device_id").trim();
            String mac = Devices.normalMac(call.param("mac"));
            int lr = Integer.parseInt(call.param("lr"));
            if (sn.isEmpty() || mac.isEmpty()) throw new Call.Failure(1, "SN and MAC are required");
            if (Devices.sideOf(sn) != lr) throw new Call.Failure(1, "SN " + sn + " does not match side " + lr);
            Devices.Device other = server.devices.byMac(mac);
            if (other != null && !other.device_id.equals(sn)) {
                throw new Call.Failure(2, "MAC " + mac + " is already recorded for SN " + other.device_id);
            }
            Devices.Device device = new Devices.Device();
            device.device_id = sn;
            device.mac = mac;
            device.lr = lr;
            device.bat = Integer.parseInt(call.param("bat"));
            device.hard_ver = call.param("hard_ver");
            device.soft_ver = call.param("soft_ver");
            device.device_name = call.param("device_name");
            device.bcst_count = Integer.parseInt(call.param("bcst_count"));
            device.bcst_bytes = call.param("bcst_bytes");
            device.rssi = Integer.parseInt(call.param("rssi"));
            device.temperature = Double.parseDouble(call.param("temperature"));
            device.humidity = Double.parseDouble(call.param("humidity"));
            device.env_temp = Double.parseDouble(call.param("env_temp"));
            device.hard_id = Integer.parseInt(call.param("hard_id"));
            device.light_judge = Integer.parseInt(call.param("light_judge"));
            device.out_judge = Integer.parseInt(call.param("out_judge"));
            device.on_judge = Integer.parseInt(call.param("on_judge"));
            server.devices.put(device);
            JsonObject saved = new JsonObject();
            saved.addProperty("device_id", sn);
            saved.addProperty("mac", mac);
            return saved;
        });
        server.on("/api/service/getDevice", call -> {
            Devices.Device device = server.devices.bySn(call.param("device_id").trim());
            if (device == null) throw new Call.Failure(1, "device " + call.param("device_id") + " not found");
            return device;
        });
    }
}
