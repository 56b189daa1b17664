package com.lorsafen.mammary;

import android.app.Activity;

import com.lorsafen.mammary.ui2.ActivitySplash_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;

import backend.BackendServer;

/**
 * The start command (see README): starts the web-service stand-in on the port of the
 * mammary.host setting, opens the launcher screen under Robolectric and follows the screens the
 * app opens by itself, printing each screen's visible texts and saving a PNG of it under
 * target/screens. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        URI host = URI.create(System.getProperty("mammary.host", "http://127.0.0.1:8080/"));
        BackendServer server = BackendServer.demo();
        server.start(host.getPort());
        try {
            Activity screen = Screens.open(ActivitySplash_.class);
            int steps = Integer.getInteger("start.steps", 3);
            for (int i = 1; screen != null && i <= steps; i++) {
                TestBackend.settle();
                File png = new File("target/screens/" + i + "-" + screen.getClass().getSimpleName() + ".png");
                Screens.savePng(screen, png);
                System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
                for (String text : Screens.texts(screen)) System.out.println("   " + text);
                screen = i < steps ? Screens.followOrNull() : null;
            }
        } finally {
            server.stop();
        }
    }
}
