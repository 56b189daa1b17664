package com.lorsafen.mammary.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.Screens;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.lorsafen.mammary.utils.Permit;
import com.lorsafen.mammary.zxing.CaptureActivity;
import com.renmenia.bluetooth.BluetoothManager;
import com.renmenia.bluetooth.enums.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendServer;
import backend.Devices;
import backend.Shop;
import backend.Task;
import devices.SensorRadio;
import devices.SensorStandIn;

/** The sensor jobs through the screens, as a new user would, against the server and sensor stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

    /**
     * The account stores a MAC without colons, so MAC_L shows up as AABBCCDDEE01 in user.mac_l and
     * MAC_R as AABBCCDDEE02 in user.mac_r.
     */
    private static final String SN_L = "MH810001", SN_R = "MH800002";
    private static final String MAC_L = "AA:BB:CC:DD:EE:01", MAC_R = "AA:BB:CC:DD:EE:02";
    private BackendServer server;
    private Account user;
    private MammaryApp app;
    /**
     * left is built with true and right with false, which matches the side flag each serial gets
     * on the server.
     */
    private SensorStandIn left, right;

    @Before
    public void setUp() throws Exception {
        // The demo server already holds the account looked up next; home logs in to it with
        // password 123456, and most tests use its shop 8888.
        server = BackendServer.demo();
        user = server.accounts.find("86", "13800000000");
        // The last argument is the side: 1 for left, 0 for right. Adding another sensor with 1
        // later makes the app report 2 left sensors.
        server.devices.add(SN_L, MAC_L, 1);
        server.devices.add(SN_R, MAC_R, 0);
        server.start(0);
        TestBackend.start(server);
        // The application object Robolectric created for this test; setUp and the tests read its
        // dbManager and device state.
        app = MammaryApp.instance;
        // The BluetoothManager singleton outlives a test in the same sandbox: join a new one as MammaryApp.onCreate does.
        Class<?> creator = Class.forName("com.renmenia.bluetooth.BluetoothManagerCreator");
        Field instance = creator.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<BluetoothManager> make = BluetoothManager.class.getDeclaredConstructor(app.dbManager.getClass());
        make.setAccessible(true);
        // The creator's first enum constant holds the singleton, so writing its instance field
        // makes the getInstance calls below reach the new manager.
        instance.set(creator.getEnumConstants()[0], make.newInstance(app.dbManager));
        BluetoothManager.getInstance().setContext(app);
        BluetoothManager.getInstance().setCallBack(app, app);
        // With every permission granted up front, the screens under test don't start permission
        // requests that would sit in front of the intents the tests expect; the camera permission
        // covers QR scanning.
        shadowOf(app).grantPermissions(Permit.getAll());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // GPS is on by default; the test about the on/off switches turns it off again before
        // logging in.
        location(true);
        left = new SensorStandIn(true, MAC_L);
        right = new SensorStandIn(false, MAC_R);
    }

    @After
    public void tearDown() {
        // Stops this test's server, since every setUp builds and starts a new one.
        server.stop();
    }

    private void location(boolean on) {
        // Only the GPS provider is switched; this is what the app's location check sees in these
        // tests.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Runs the main looper on its clock until the condition holds (scans and sensors run on its time). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 10 ms, about 15 s of looper time, before failing. The real sleep
        // lets other threads such as the server run, and the condition is checked first, so a
        // condition that already holds returns without moving the clock.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        throw new AssertionError("timed out");
    }

    /** Opens the screen the app starts next, letting time pass until it does. */
    private static Activity next() throws Exception {
        // A one-element array lets the lambda keep the intent it saw. Screens.nextStarted seems to
        // consume what it returns, so it can't simply be called again afterwards.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = Screens.nextStarted()) != null);
        return Screens.open(started[0]);
    }

    /** Returns a result to the screen that started the intent, as the system does when the started screen closes. */
    private static void answer(Activity activity, Intent started, int resultCode, Intent data) {
        // Delivers the result as onActivityResult would receive it; idling the looper then runs
        // any work the handler posts, so the assertions see the updated views.
        shadowOf(activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent scanned(String text) {
        // The extra key the screens read the scanned text from; tests pass a serial number here to
        // stand in for a camera scan.
        return new Intent().putExtra("data", text);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null" instead of a null reference, so callers
        // can call contains safely.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static boolean shows(Activity activity, String text) {
        // This is a substring match over the screen's collected texts, so a phone number inside a
        // longer dialog message still counts.
        return Screens.texts(activity).toString().contains(text);
    }

    /** Both sensors bound to the account on the server, as a binding before this login left them. */
    private void boundOnServer() {
        // This marks every device on the server as owned, including any a test added, and stores
        // the MACs in the server's colon-free form.
        for (Devices.Device device : server.devices.all()) device.owner = user;
        user.mac_l = "AABBCCDDEE01";
        user.mac_r = "AABBCCDDEE02";
    }

    /** Logs in as the app does on a later launch with a stored password, and returns the home screen. */
    private ActivityMain_ home(String shop) throws Exception {
        // Screens.follow opens the screen the login started; the cast requires it to be the home
        // screen. settle lets the backend calls made on arrival finish before the test taps
        // anything.
        Screens.launchStored(app, shop, user.user_name, "123456");
        ActivityMain_ main = (ActivityMain_) Screens.follow();
        TestBackend.settle();
        return main;
    }

    @Test
    public void bluetoothAndLocationAreTurnedOnWhenAsked() throws Exception {
        // GPS is turned off before login so the switch screen lists location as well as Bluetooth.
        location(false);
        ActivityMain_ main = home("8888");
        Screens.tap(main, R.id.btnBind);
        Activity switches = Screens.follow();
        assertTrue(switches instanceof ActivityNewbieSwitch_);
        assertTrue(shows(switches, "Turn on Bluetooth") && shows(switches, "Turn on location"));

        Screens.tap(switches, R.id.btn_open_lbs);
        Intent settings = Screens.nextStarted();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Location is turned on before the settings screen "returns", because the switch screen
        // checks the state again when the result arrives.
        location(true);
        answer(switches, settings, Activity.RESULT_CANCELED, null);
        assertFalse(shows(switches, "Turn on location"));
        assertEquals(View.VISIBLE, switches.findViewById(R.id.rl_step2_success_hint).getVisibility());

        // Bluetooth still off: the bind guide asks again before a search.
        Screens.tap(switches, R.id.btn_bind_device);
        Activity guide = Screens.follow();
        assertTrue(shows(guide, "Please turn on Bluetooth"));
        Screens.tap(guide, R.id.btnConfirm);
        settings = Screens.nextStarted();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        SensorRadio.on(left, right);
        answer(guide, settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, guide.findViewById(R.id.ll_permission).getVisibility());
        assertTrue(shows(guide, "Search via Bluetooth"));
    }

    @Test
    public void bothSensorsAreBoundByScanAndTheMonitoringGuideConnectsThem() throws Exception {
        // Keeps the shop's Bluetooth search short so the scan ends within until's limit.
        server.shops.get("8888").search_time = 1;
        SensorRadio.on(left, right);
        ActivityMain_ main = home("8888");
        Screens.tap(main, R.id.btnBind);
        Activity guide = Screens.follow();
        Screens.tap(guide, R.id.btn_search_ble);
        assertTrue(Screens.follow() instanceof ActivityBindByBluetooth_);

        // The bind screen starts the monitoring guide by itself once binding succeeds; next waits
        // for that.
        Activity monitoring = next();
        assertTrue(monitoring instanceof ActivityMonitoringGuide_);
        assertEquals("AABBCCDDEE01", user.mac_l);
        assertEquals("AABBCCDDEE02", user.mac_r);
        // Being bound doesn't mean connected: the start button is checked only after both sides
        // report CONNECTED.
        until(() -> app.getLDeviceState() == State.CONNECTED && app.getRDeviceState() == State.CONNECTED);
        assertTrue(monitoring.findViewById(R.id.btn_start).isEnabled());
    }

    @Test
    public void scanRefusalsShowTheServersMessages() throws Exception {
        server.shops.get("8888").search_time = 1;
        // A second account in the same shop, used below as the owner of the sensors.
        Account other = server.addUser("86", "13900000000", "123456", "8888");
        SensorStandIn unknown = new SensorStandIn(true, "AA:BB:CC:DD:EE:09");
        SensorRadio.on(unknown);
        ActivityMain_ main = home("8888");
        Screens.tap(main, R.id.btnBind);
        Screens.tap(Screens.follow(), R.id.btn_search_ble);
        Activity search = Screens.follow();
        // 4: no known sensor: binding by code is offered.
        until(() -> shows(search, "No registered sensor was found nearby"));
        Screens.tap(search, R.id.btnConfirm);
        assertTrue(Screens.follow() instanceof ActivityBindByQRCode_);

        // 2: the sensors found are someone else's: customer service is offered.
        for (Devices.Device device : server.devices.all()) device.owner = other;
        SensorRadio.on(left, right);
        Activity again = Screens.open(ActivityBindByBluetooth_.class);
        until(() -> shows(again, "bound to another account"));
        assertTrue(shows(again, "4008008888"));
        Screens.tap(again, R.id.btnConfirm);
        // Confirming dials the shop's service phone as a tel: URI.
        assertEquals("tel:4008008888", Screens.nextStarted().getDataString());
        // A shop that lists no service phone: confirming only closes the screen.
        List<Shop.Phone> phones = new ArrayList<>(server.shops.get("8888").service_phone);
        server.shops.get("8888").service_phone.clear();
        Activity noPhone = Screens.open(ActivityBindByBluetooth_.class);
        until(() -> shows(noPhone, "bound to another account"));
        Screens.tap(noPhone, R.id.btnConfirm);
        assertTrue(noPhone.isFinishing());
        server.shops.get("8888").service_phone.addAll(phones);

        // 5: two sensors of a side and none pressed: scan again, from the failure screen.
        for (Devices.Device device : server.devices.all()) device.owner = null;
        server.devices.add("MH810003", "AA:BB:CC:DD:EE:09", 1);
        Activity third = Screens.open(ActivityBindByBluetooth_.class);
        Activity failed = next();
        assertTrue(failed instanceof ActivityBindFailed_);
        assertTrue(toast().contains("Found 2 left and 1 right sensors"));
        assertTrue(shows(failed, "4008008888"));
        Screens.tap(failed, R.id.btn_rebind);
        assertTrue(Screens.follow() instanceof ActivityBindByBluetooth_);
        // Rebinding from the failure screen opens a fresh bind screen, and the earlier one has
        // finished.
        assertTrue(third.isFinishing());
    }

    @Test
    public void aSensorIsBoundBySerialNumberAndTheOtherByQRCode() throws Exception {
        Account other = server.addUser("86", "13900000000", "123456", "8888");
        // add returns the new record, so its owner can be set in the same step.
        server.devices.add("MH800009", "AA:BB:CC:DD:EE:09", 0).owner = other;
        home("8888");
        Activity bind = Screens.open(ActivityBindByQRCode_.class);
        // 3: a sensor of another account names customer service.
        Screens.type(bind, R.id.et_device_sn, "MH800009");
        Screens.tap(bind, R.id.btn_bind_device_sn);
        until(() -> shows(bind, "is bound to another account"));
        assertTrue(shows(bind, "4008008888"));
        Screens.tap(bind, R.id.btnCancel);

        Activity code = Screens.open(ActivityBindByQRCode_.class);
        Screens.type(code, R.id.et_device_sn, SN_L);
        Screens.tap(code, R.id.btn_bind_device_sn);
        // The wait covers both the server's stored MAC and the app's local left-unbound flag,
        // since the QR step starts only after the left side is fully bound.
        until(() -> "AABBCCDDEE01".equals(user.mac_l) && !app.isLeftUnbind());
        Screens.tap(code, R.id.ll_scan_qrcode);
        Intent capture = Screens.nextStarted();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The capture screen's result is faked with the right serial; binding the second side
        // leads on to the monitoring guide.
        answer(code, capture, Activity.RESULT_OK, scanned(SN_R));
        assertTrue(next() instanceof ActivityMonitoringGuide_);
        assertEquals("AABBCCDDEE02", user.mac_r);
        assertTrue(code.isFinishing());
    }

    @Test
    public void theScanScreenAsksOnlyForPermissionsItLacks() throws Exception {
        home("8888");
        while (Screens.nextStarted() != null) ;
        shadowOf(app).denyPermissions(Permit.getAll());
        // Nothing in the app starts this screen: opened directly.
        ActivityController<ActivityScanBind_> controller = Robolectric.buildActivity(ActivityScanBind_.class).setup();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextStarted().getAction());

        // Granted, the QR-code tab asks for nothing more when the screen comes back.
        shadowOf(app).grantPermissions(Permit.getAll());
        Screens.tap(controller.get(), R.id.tv_title_2);
        // Clears toasts so the check below sees only what resuming the screen shows.
        ShadowToast.reset();
        // Pausing and resuming makes the screen run its permission check again, now with
        // everything granted.
        controller.pause().resume();
        assertNull(Screens.nextStarted());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceInfoShowsBothUnitsAndASideIsUnboundAndBoundAgain() throws Exception {
        boundOnServer();
        // Only the right unit gets a distinct firmware, so finding "2.10" proves its versions
        // reached the screen.
        right.firmware = "2.10";
        SensorRadio.on(left, right);
        ActivityMain_ main = home("8888");
        until(() -> app.getLDeviceState() == State.CONNECTED && app.getRDeviceState() == State.CONNECTED);
        Screens.tap(main, R.id.btnBind);
        Activity info = Screens.follow();
        assertTrue(info instanceof ActivityDeviceInfo_);
        // The versions come after the connection: the screen shows them with the next reading.
        until(() -> {
            right.sample(36.1, 24.8, 61);
            return shows(info, "2.10");
        });
        assertTrue(shows(info, "Thermometer_L") && shows(info, "T2") && shows(info, "Connected"));

        Screens.tap(info, R.id.btnBindSwitchL);
        Screens.tapText(info, "Unbind");
        until(() -> shows(info, "Bind left sensor"));
        // Unbinding clears the left MAC on the server to an empty string, and the app marks the
        // left side unbound.
        assertEquals("", user.mac_l);
        assertTrue(app.isLeftUnbind());

        Screens.tap(info, R.id.btnBindSwitchL);
        Activity bindLeft = Screens.follow();
        assertTrue(bindLeft instanceof ActivityBindDevice1_);
        Screens.tap(bindLeft, R.id.rlScan);
        // The scan result carries the left serial, and the bind screen closes once that side is
        // bound again.
        answer(bindLeft, Screens.nextStarted(), Activity.RESULT_OK, scanned(SN_L));
        until(bindLeft::isFinishing);
        assertEquals("AABBCCDDEE01", user.mac_l);
        assertFalse(app.isLeftUnbind());
    }

    @Test
    public void monitoringStartsOnceBothSensorsConnect() throws Exception {
        boundOnServer();
        left.asleep = right.asleep = true;
        SensorRadio.on(left, right);
        ActivityMain_ main = home("8888");
        Screens.tap(main, R.id.btnBind);
        Activity guide = Screens.follow();
        assertTrue(guide instanceof ActivityMonitoringGuide_);
        assertFalse(guide.findViewById(R.id.btn_start).isEnabled());

        left.asleep = right.asleep = false;
        until(() -> guide.findViewById(R.id.btn_start).isEnabled());
        Screens.tap(guide, R.id.btn_start);
        until(guide::isFinishing);
        // Starting opens exactly one task on the server; the app stores its id, "1" as the first
        // task, and returns result code 2 to the home screen.
        assertEquals(1, user.tasks.size());
        assertTrue(user.tasks.get(0).isOpen());
        assertEquals("1", app.getTaskId());
        assertEquals(2, shadowOf(guide).getResultCode());
    }

    @Test
    public void theHomeScreenFollowsStateBatterySyncAndLiveReadings() throws Exception {
        boundOnServer();
        // Rounds down to a whole minute, for example 10:07:42.5 becomes 10:07:00.000, so the
        // history timestamps fall on minute boundaries and the last one formats exactly as HH:mm.
        long now = System.currentTimeMillis() / 60_000 * 60_000;
        // The task start is in seconds and one hour back, so a session is already running when the
        // app logs in.
        user.tasks.add(new Task(1, now / 1000 - 3600, user.time_zone));
        // Adds five records at now minus 5 minutes through now minus 1 minute; the last, at i = 4,
        // is now minus 60,000 ms, the time expected as the sync time.
        for (int i = 0; i < 5; i++) left.addHistory(now - (5 - i) * 60_000L, 36.2, 25, 55);
        // The battery levels the home screen shows as the icons asserted below.
        left.battery = 90;
        right.battery = 40;
        SensorRadio.on(left, right);
        ActivityMain_ main = home("8888");
        assertTrue(shows(main, "Not synced yet"));
        until(() -> app.getLDeviceState() == State.CONNECTED && app.getRDeviceState() == State.CONNECTED);
        assertTrue(shows(main, "Connected") && shows(main, "Device info"));
        // The history read from the left unit is uploaded on the chain's next run, and the report's last record shows as the sync time.
        TestBackend.uploadRuns();
        // Formatted in the default time zone, as the home screen formats the sync time.
        String lastRecord = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(now - 60_000L));
        until(() -> user.history.size() == 5 && shows(main, lastRecord));

        ImageView batteryL = main.findViewById(R.id.ivBatteryL);
        ImageView batteryR = main.findViewById(R.id.ivBatteryR);
        // Readings are sent each round because the battery icons become visible only once readings
        // arrive.
        until(() -> {
            left.sample(36.52, 25.1, 58);
            right.sample(36.1, 24.8, 61);
            return batteryL.getVisibility() == View.VISIBLE && batteryR.getVisibility() == View.VISIBLE;
        });
        assertEquals(R.drawable.icon_battery_91_100, shadowOf(batteryL.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_battery_21_50, shadowOf(batteryR.getDrawable()).getCreatedFromResId());

        Screens.tap(main, R.id.rb_temp);
        LineChart temps = main.findViewById(R.id.lcTemp);
        until(() -> {
            left.sample(36.52, 25.1, 58);
            return temps.getLineData().getDataSetByIndex(0).getEntryCount() > 0;
        });
        // Data set 0 is the left side, whose first entry is the 36.52 just sampled.
        assertEquals(36.52f, temps.getLineData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
        assertFalse(((TextView) main.findViewById(R.id.tvTempSynTimeVal)).getText().toString().contains("Not synced"));

        Screens.tap(main, R.id.ivTempRotate);
        Activity chart = Screens.follow();
        assertTrue(chart instanceof ActivityChartTemp_);
        LineChart big = chart.findViewById(R.id.lcTemp);
        // On the full chart, data set 1 holds the right side, sampled at 36.1.
        assertEquals(36.1f, big.getLineData().getDataSetByIndex(1).getEntryForIndex(0).getY(), 0.001);
        Screens.tap(main, R.id.ivEnvTempRotate);
        assertTrue(Screens.follow() instanceof ActivityChartEnvTemp_);
        Screens.tap(main, R.id.ivHumidityRotate);
        assertTrue(Screens.follow() instanceof ActivityChartHumidity_);
    }

    @Test
    public void endingMonitoringUploadsTheHistoryClosesTheReportAndPutsTheUnitsToSleep() throws Exception {
        // A user in shop 1008; user is reassigned so that boundOnServer binds this account.
        Account pro = server.addUser("86", "13700000000", "123456", "1008");
        user = pro;
        boundOnServer();
        long now = System.currentTimeMillis();
        pro.tasks.add(new Task(1, now / 1000 - 7200, pro.time_zone));
        // 30 left and 10 right records make the 40 the server must hold after upload.
        for (int i = 0; i < 30; i++) left.addHistory(now - (30 - i) * 60_000L, 36.3, 25, 55);
        for (int i = 0; i < 10; i++) right.addHistory(now - (10 - i) * 60_000L, 36.1, 25, 55);
        SensorRadio.on(left, right);
        ActivityMain_ main = home("1008");
        until(() -> app.getLDeviceState() == State.CONNECTED && app.getRDeviceState() == State.CONNECTED);

        Screens.tap(main, R.id.btn_monitoring_end);
        Activity end = Screens.follow();
        assertTrue(end instanceof ActivityMonitoringEnd_);
        until(() -> end.findViewById(R.id.btn_shutdown_device).isEnabled());
        assertTrue(shows(end, "Left sensor 100%") && shows(end, "Right sensor 100%"));
        Screens.tap(end, R.id.btn_shutdown_device);
        Screens.tap(end, R.id.btnConfirm);
        until(end::isFinishing);
        assertFalse(pro.tasks.get(0).isOpen());
        assertTrue(left.asleep && right.asleep);
        TestBackend.uploadRuns();
        // The rows leave the phone once the server's answer is handled.
        until(() -> pro.history.size() == 40 && app.dbManager.getLeftCount() + app.dbManager.getRightCount() == 0);

        // The session is over: the guide offers a new one.
        assertTrue(app.isTaskEmpty());
        Screens.tap(main, R.id.btn_bind);
        Activity guide = next();
        assertTrue(shows(guide, guide.getString(R.string.connected_to_start)));
    }

    @Test
    public void aSessionStartedBeforeARestartEndsFromTheLiteHome() throws Exception {
        boundOnServer();
        // A task started two hours ago stands for a session that was running before the app
        // restarted.
        user.tasks.add(new Task(1, System.currentTimeMillis() / 1000 - 7200, user.time_zone));
        // The task id as the first run stored it when the session started.
        new MyPrefs_(app).taskId().put("1");
        SensorRadio.on(left, right);
        ActivityMain_ main = home("8888");
        until(() -> app.getLDeviceState() == State.CONNECTED && app.getRDeviceState() == State.CONNECTED);

        Screens.tap(main, R.id.btn_monitoring_end);
        Activity end = next();
        until(() -> end.findViewById(R.id.btn_shutdown_device).isEnabled());
        Screens.tap(end, R.id.btn_shutdown_device);
        Screens.tap(end, R.id.btnConfirm);
        until(end::isFinishing);
        assertFalse(user.tasks.get(0).isOpen());
    }

    @Test
    public void theFactoryTestRecordsAUnitAndImportsACsvHistory() throws Exception {
        home("8888");
        // Storage permissions are needed for the CSV import at the end.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        left.battery = 77;
        SensorRadio.on(left);
        Activity scan = Screens.open(ScanDeviceActivity_.class);
        ListView list = scan.findViewById(R.id.lv_result);
        // Only the left unit is on the radio, so the list fills with exactly one entry.
        until(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Screens.tap(scan, R.id.btnConfirm);
        Activity test = Screens.follow();
        assertTrue(test instanceof TestDevice80Activity_);
        // The reading is sent after the test screen opens, so the shown value comes from the live
        // connection.
        left.sample(36.4, 25.2, 60);
        until(() -> shows(test, "36.4"));
        // The unit's versions come after the first reading: the next one shows them.
        until(() -> {
            left.sample(36.5, 25.2, 60);
            return shows(test, "1.00");
        });

        Screens.tap(test, R.id.btn_scan);
        answer(test, Screens.nextStarted(), Activity.RESULT_OK, scanned(SN_L));
        Screens.tap(test, R.id.btn_commit);
        until(() -> server.devices.bySn(SN_L).bat == 77);
        Devices.Device recorded = server.devices.bySn(SN_L);
        assertEquals("AABBCCDDEE01", recorded.mac);
        assertEquals(77, recorded.bat);
        until(() -> ((TextView) test.findViewById(R.id.tv_test_result)).getCurrentTextColor() == Color.GREEN);

        File csv = File.createTempFile("history", ".csv");
        // Two rows with epoch-second times; the user's history should hold both after import.
        Files.writeString(csv.toPath(), "time,temp,humidity,env,auth\n1700000000,36.5,55,25.0,0\n1700000060,36.2,54,25.1,1\n");
        Screens.tap(scan, R.id.btn_test_report);
        Intent picker = Screens.nextStarted();
        // The file picker's result goes to the scan screen, which started the picker, and is
        // handed a file URI to the CSV.
        answer(scan, picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        until(() -> user.history.size() == 2);
        JsonObject first = user.history.get(0);
        // The first row's time arrives unchanged, in seconds.
        assertEquals(1700000000L, first.get("time").getAsLong());
        assertEquals(1, first.get("lr").getAsInt());
    }
}
