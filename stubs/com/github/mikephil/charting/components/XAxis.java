/*
 * A small stand-in for MPAndroidChart's XAxis, written for this app (the library is served by no
 * registry here). Only the members the app calls; the shared axis settings are in AxisBase. The
 * stand-in LineChart draws the labels below the chart (the only position the app uses).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        this.position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
