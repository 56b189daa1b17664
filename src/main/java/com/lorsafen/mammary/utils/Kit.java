package com.lorsafen.mammary.utils;

import java.util.Timer;

public class Kit {

    /**
     * Accepts null, because callers stop the timer before the first one is made.
     */
    public static void stopTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
