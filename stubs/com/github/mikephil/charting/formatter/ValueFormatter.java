/*
 * A small stand-in for MPAndroidChart's ValueFormatter, written for this app (the library is
 * served by no registry here). Only the member the app overrides: getFormattedValue(float), which
 * the stand-in LineChart uses for its axis labels.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
