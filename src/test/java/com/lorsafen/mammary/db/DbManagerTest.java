/*
 * Tests of the local history store and its upload against the in-process BackendServer, which
 * TestBackend.start runs on a free port. A test adds a server-side user, logs in through logIn,
 * then lets the app's upload chain run by moving the main looper's clock forward with
 * TestBackend.uploadRuns. The cases cover three situations: rows are held until a logged-in
 * upload, two pages of readings cross a slow server handler and each arrives once, and a batch the
 * server refuses is still sent later. tearDown stops the server started by each test.
 */
package com.lorsafen.mammary.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.TestBackend;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.utils.MyPrefs_;
import com.renmenia.bluetooth.model.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import backend.Account;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Builds a reading at `millis` with a fixed ambient temperature of 25.5 and humidity of 60.
     * The first test expects the time to reach the server in seconds.
     */
    private static DeviceInfo reading(long millis, double temp) {
        DeviceInfo info = new DeviceInfo();
        info.setTime(millis);
        info.setTemperature(temp);
        info.setEnvTemperature(25.5);
        info.setHumidity(60);
        return info;
    }

    /**
     * The stored account must match the user added with addUser. The order matters: getToken is
     * fetched and awaited before silentLogin, and the method returns only once the app reports
     * itself logged in. Each wait runs the main looper, where answers arrive.
     */
    private static void logIn(MammaryApp app) throws InterruptedException {
        MyPrefs_ prefs = new MyPrefs_(app);
        prefs.account().put("13800000001");
        prefs.password().put("secret");
        prefs.countryCode().put("86");
        app.getToken();
        TestBackend.await(() -> app.getTokenObject() != null);
        app.silentLogin();
        TestBackend.await(app::logined);
    }

    @Test
    public void historyRowsAreKeptUntilALoggedInUserUploadsThem() throws Exception {
        server = TestBackend.start();
        Account user = server.addUser("86", "13800000001", "secret", "8888");
        MammaryApp app = MammaryApp.instance;
        DbManager db = app.dbManager;

        List<DeviceInfo> left = Arrays.asList(reading(1700000000000L, 36.5), reading(1700000060000L, 36.6));
        // The last argument sets the side: 1 counts as left and 0 as right, which gives 2 left
        // rows and 1 right row.
        db.addHistory(left, "AABBCCDDEEF1", 1);
        db.addHistory(Arrays.asList(reading(1700000000000L, 36.4)), "AABBCCDDEEF2", 0);
        assertEquals(2, db.getLeftCount());
        assertEquals(1, db.getRightCount());

        // Without a token nothing leaves the phone.
        db.uploadHistory();
        // With no token, all 3 rows are still stored locally.
        assertEquals(3, db.getLeftCount() + db.getRightCount());

        logIn(app);
        // Moves the looper clock 31 s, past the chain's 30 s check, so it picks up the stored
        // rows.
        TestBackend.uploadRuns();
        TestBackend.await(() -> user.history.size() == 3);
        // Rows are removed locally only after the server has them, so both counts are awaited.
        TestBackend.await(() -> db.getLeftCount() + db.getRightCount() == 0);
        JsonObject first = user.history.get(0);
        // 1700000000000 ms arrives as 1700000000 s.
        assertEquals(1700000000L, first.get("time").getAsLong());
        assertEquals("36.5", first.get("temp").getAsString());
        assertEquals("25.5", first.get("pubTemp").getAsString());
        assertEquals("AABBCCDDEEF1", first.get("mac").getAsString());
        assertEquals(1, first.get("lr").getAsInt());
        // Index 2 is the single right-side reading, sent after the two left ones.
        assertEquals(0, user.history.get(2).get("lr").getAsInt());
    }

    @Test
    public void historyPagesReadDuringASlowUploadReachTheServerOnce() throws Exception {
        server = TestBackend.start();
        Account user = server.addUser("86", "13800000001", "secret", "8888");
        // The handler parks the server thread for 300 ms before storing the rows and accepting the
        // batch.
        server.on("/api/device/uploadTemperatureV31", call -> {
            LockSupport.parkNanos(300_000_000L); // a slow network
            call.json().getAsJsonArray().forEach(row -> user.history.add(row.getAsJsonObject()));
            return true;
        });
        MammaryApp app = MammaryApp.instance;
        logIn(app);

        // The connected left unit's history of 30 readings arrives as pages of 23 and 7, as DeviceManager hands them on.
        app.getLDeviceInfo().setSystemID("AABBCCDDEEF1");
        List<DeviceInfo> readings = new ArrayList<>();
        for (int i = 0; i < 30; i++) readings.add(reading(1700000000000L + i * 60_000L, 36.5));
        // Idling between the pages lets work posted for the first page run before the second page
        // arrives.
        app.onHistoryNotify(readings.subList(0, 23), true);
        shadowOf(Looper.getMainLooper()).idle();
        app.onHistoryNotify(readings.subList(23, 30), true);
        TestBackend.uploadRuns();
        // All 30 readings must arrive.
        TestBackend.await(() -> user.history.size() == 30);
        // After one more chain run and a settle, the server still holds exactly 30 rows, so no
        // page was sent twice.
        TestBackend.uploadRuns();
        TestBackend.settle();
        assertEquals(30, user.history.size());
    }

    @Test
    public void aBatchTheServerDoesNotTakeIsSentAgainAMinuteLater() throws Exception {
        server = TestBackend.start();
        Account user = server.addUser("86", "13800000001", "secret", "8888");
        AtomicBoolean refused = new AtomicBoolean();
        server.on("/api/device/uploadTemperatureV31", call -> {
            // compareAndSet is true only on the first call, so only the first batch is refused and
            // every later one is stored.
            if (refused.compareAndSet(false, true)) return false;
            call.json().getAsJsonArray().forEach(row -> user.history.add(row.getAsJsonObject()));
            return true;
        });
        MammaryApp app = MammaryApp.instance;
        AtomicInteger answered = new AtomicInteger();
        app.setOnUploadListener(new OnUploadHistoryHistory() {
            @Override
            public void onUploading() {
            }

            @Override
            public void onUploaded() {
                // Counts the answers the app reports; the first one comes from the refused batch.
                answered.incrementAndGet();
            }
        });
        logIn(app);
        app.dbManager.addHistory(Arrays.asList(reading(1700000000000L, 36.5)), "AABBCCDDEEF1", 1);
        TestBackend.uploadRuns();
        TestBackend.await(() -> answered.get() == 1);
        // The refused row is still stored locally.
        assertEquals(1, app.dbManager.getLeftCount());

        // Moves the clock just past the minute after which the test name expects the batch to be
        // sent again.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61));
        TestBackend.await(() -> user.history.size() == 1);
        TestBackend.await(() -> app.dbManager.getLeftCount() == 0);
    }
}
