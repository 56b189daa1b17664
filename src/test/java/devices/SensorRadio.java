// Stand-in's Robolectric side: puts SensorStandIn units on the air of Robolectric's Bluetooth shadows, for runs and tests.
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;

/**
 * Turns Bluetooth on, names each unit's device, lets the unit take every GATT connection made to
 * it, and advertises the units every 100 ms to every active LE scan (main looper time). The
 * shadows' own synchronous callbacks are replaced by the unit's posted ones.
 */
public class SensorRadio {

    private static final long Advertising_Millis = 100;

    public static void on(SensorStandIn... units) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        for (SensorStandIn unit : units) {
            ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(unit.address));
            device.setName(unit.name);
            device.setGattConnectionInterceptor(gatt -> {
                ShadowBluetoothGatt shadow = shadowOf(gatt);
                BluetoothGattCallback link = unit.connect(gatt, shadow.getGattCallback(), () -> !shadow.isClosed());
                if (link == null) return;
                shadow.addDiscoverableService(unit.serial);
                shadow.addDiscoverableService(unit.oad);
                shadow.allowCharacteristicNotification(unit.notify);
                shadow.allowCharacteristicNotification(unit.identify);
                shadow.setGattCallback(link);
            });
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
                for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
                    for (SensorStandIn unit : units) {
                        ScanResult result = unit.scanResult();
                        if (result != null && scanner.getScanCallbacks().contains(callback)) {
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                }
                handler.postDelayed(this, Advertising_Millis);
            }
        });
    }
}
