/*
 * A small stand-in for MPAndroidChart's YAxis, written for this app (the library is served by no
 * registry here). Only the members the app calls, all in AxisBase; the stand-in LineChart draws
 * the left axis at the left of the chart and the right axis at its right.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
