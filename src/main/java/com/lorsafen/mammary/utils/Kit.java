package com.lorsafen.mammary.utils;

import android.widget.RadioGroup;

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

    /**
     * RadioGroup.setEnabled leaves its buttons enabled, so each button is set too.
     */
    public static void setTabsEnabled(RadioGroup tabs, boolean enabled) {
        tabs.setEnabled(enabled);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setEnabled(enabled);
        }
    }
}
