// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The sensors' readings: history rows uploaded by the app. */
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
    }
}
