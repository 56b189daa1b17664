/*
 * A small stand-in for MPAndroidChart's Legend, written for this app (the library is served by no
 * registry here). Only the member the app calls: setEnabled. When enabled, the stand-in LineChart
 * draws each data set's colour and label below the chart.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
