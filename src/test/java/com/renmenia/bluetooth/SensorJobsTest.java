/*
 * Drives connection, device info, live samples and history upload through the app against two
 * SensorStandIn units that SensorRadio puts on Robolectric's Bluetooth shadows. setUp swaps in a
 * new BluetoothManager by reflection, wires it to the app and grants Bluetooth permissions. It
 * then stores a user whose left and right MACs match the units and starts advertising. Advertising
 * and the units' callbacks run on the main looper, so tests advance its time with idle before
 * checking states, readings, broadcasts and database counts.
 */
package com.renmenia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.bean.UserInfo;
import com.lorsafen.mammary.utils.Permit;
import com.renmenia.bluetooth.enums.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import devices.SensorRadio;
import devices.SensorStandIn;

/** The app's sensor jobs through MammaryApp, BluetoothManager and DeviceManager, against two stand-in units. */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    private MammaryApp app;
    private SensorStandIn left, right;

    @Before
    public void setUp() throws Exception {
        app = MammaryApp.instance;
        // The BluetoothManager singleton outlives a test in the same sandbox: join a new one as MammaryApp.onCreate does.
        Field instance = BluetoothManagerCreator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Must come before the getInstance calls below, which would otherwise return the manager
        // left by an earlier test.
        instance.set(BluetoothManagerCreator.INSTANCE, new BluetoothManager(app.dbManager));
        BluetoothManager.getInstance().setContext(app);
        BluetoothManager.getInstance().setCallBack(app, app);
        shadowOf(app).grantPermissions(Permit.getBT());

        UserInfo user = new UserInfo();
        user.user_name = "13800000001";
        // Stored without colons while the units use colon addresses, so the app must match the two
        // forms.
        user.setMac_l("AABBCCDDEE01");
        user.setMac_r("AABBCCDDEE02");
        app.setUserInfo(user);
        // true marks the left unit, whose address matches mac_l above.
        left = new SensorStandIn(true, "AA:BB:CC:DD:EE:01");
        right = new SensorStandIn(false, "AA:BB:CC:DD:EE:02");
        SensorRadio.on(left, right);
    }

    private void idle(long millis) {
        // Advances main looper time and runs every task due by then, including SensorRadio's
        // advertising every 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void connectsReadsTheUnitsAndFollowsLiveSamples() {
        left.battery = 76;
        right.battery = 64;
        right.firmware = "2.10";
        app.connectDevice();
        // Right after connectDevice and before any time passes, the left side is still finding.
        assertEquals(State.FINDING, app.getLDeviceState());
        // Five seconds of looper time gives about 50 advertising rounds for finding, connecting
        // and reading each unit.
        idle(5000);

        assertEquals(State.CONNECTED, app.getLDeviceState());
        assertEquals(State.CONNECTED, app.getRDeviceState());
        assertEquals(76, app.getLDeviceInfo().getBattery());
        assertEquals(64, app.getRDeviceInfo().getBattery());
        assertEquals("2.10", app.getRDeviceInfo().getFirmwareVersion());
        assertEquals("T2", app.getLDeviceInfo().getHardwareVersion());
        assertEquals(1, app.getLDeviceInfo().hard_id);

        // Clears earlier broadcasts so the count below holds only those caused by the two samples.
        shadowOf(app).clearBroadcastIntents();
        left.sample(36.52, 25.1, 58);
        right.sample(36.1, 24.8, 61);
        idle(100);

        List<SamplingPoint> points = app.getSamplingPoints(true);
        assertEquals(1, points.size());
        assertEquals(36.52, points.get(0).temp, 0.001);
        assertEquals(25.1, points.get(0).envTemp, 0.001);
        assertEquals(58, points.get(0).humidity, 0.001);
        assertEquals(36.1, app.getSamplingPoints(false).get(0).temp, 0.001);
        assertEquals(36.52, app.getLDeviceInfo().getTemperature(), 0.001);
        int leftSampling = 0, rightSampling = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BDevice.Device_Sampling_changed.equals(intent.getAction())) {
                // A sampling broadcast without isLeft counts as left.
                if (intent.getBooleanExtra("isLeft", true)) leftSampling++; else rightSampling++;
            }
        }
        assertEquals(1, leftSampling);
        assertEquals(1, rightSampling);
    }

    @Test
    public void readsTheHistoryOfBothUnitsIntoTheDatabase() {
        long now = System.currentTimeMillis();
        // 27 records come in groups of 23 and 4, 13 in one group: both end in a 1- or 2-byte chunk.
        for (int i = 0; i < 27; i++) left.addHistory(now - (27 - i) * 60_000L, 36 + i / 100.0, 25, 60);
        for (int i = 0; i < 13; i++) right.addHistory(now - (13 - i) * 60_000L, 35.5, 24, 55);
        app.connectDevice();

        int lowest = 100;
        // Up to 150 rounds of 100 ms, stopping once the database holds 27 left rows and left
        // upload shows 100; lowest is taken only while the left unit is connected.
        for (int i = 0; i < 150 && (app.dbManager.getLeftCount() < 27 || app.getLeftPercent() < 100); i++) {
            idle(100);
            if (app.getLDeviceState() == State.CONNECTED) lowest = Math.min(lowest, app.getLeftPercent());
        }
        // Two more seconds let the right unit's upload finish, as the loop watches only the left
        // one.
        idle(2000);

        assertTrue("the upload percentage rose from below 100", lowest < 100);
        assertEquals(100, app.getLeftPercent());
        assertEquals(100, app.getRightPercent());
        assertEquals(27, app.dbManager.getLeftCount());
        assertEquals(13, app.dbManager.getRightCount());
        // After upload, each unit's history must be empty.
        assertEquals(0, left.historyCount());
        assertEquals(0, right.historyCount());
    }
}
