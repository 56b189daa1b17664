package com.lorsafen.mammary;

import com.lorsafen.mammary.utils.Constant;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the web-service stand-in on a free port of this machine and points the app's hosts at
 * it, as the mammary.host setting does for a run.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.start(0);
        return start(server);
    }

    /** Points the app at a server already started. */
    public static BackendServer start(BackendServer server) {
        Constant.Host_SH = Constant.Host_HK = Constant.Host_SH_Clinic = Constant.Host_Def = server.baseUrl();
        MammaryApp.instance.rebuildHttp();
        return server;
    }

    /** Lets pending answers and posted work arrive for a moment. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the app's history upload chain run once more: it looks for rows every 30 s. */
    public static void uploadRuns() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(31));
    }

    /** Runs the main looper until the condition holds: answers arrive there, so never block it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("timed out");
    }
}
