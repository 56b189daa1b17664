/*
 * A small stand-in for MPAndroidChart's axis base class, written for this app (the library is
 * served by no registry here). It holds the axis settings the app calls on XAxis and YAxis:
 * range, label count, labels, axis line, dashed grid lines and the value formatter; the
 * stand-in LineChart reads them when it draws.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float axisLineWidth = 1f;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private float granularity = 1f;
    private float[] gridDash;
    private ValueFormatter valueFormatter;

    private boolean customMin = false;
    private boolean customMax = false;
    private float axisMinimum;
    private float axisMaximum;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Width in dp. */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    /**
     * force: exactly count labels evenly from the minimum to the maximum; otherwise up to count
     * labels at a step rounded up to the granularity.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    /** Grid lines drawn dashed: line and space lengths in dp, phase in degrees (unused). */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[]{lineLength, spaceLength};
    }

    public float[] getGridDash() {
        return gridDash;
    }

    public void setValueFormatter(ValueFormatter f) {
        this.valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        this.customMin = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customMax = true;
        this.axisMaximum = max;
    }

    public boolean hasCustomMinimum() {
        return customMin;
    }

    public boolean hasCustomMaximum() {
        return customMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** The label text for a value: the formatter's, or the value itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return String.valueOf(value);
    }
}
