/*
 * A small stand-in for MPAndroidChart's LineDataSet, written for this app (the library is served
 * by no registry here). Only the members the app calls: the entries of one line and how the
 * stand-in LineChart draws them (colour, width, circles, fill, values, highlight).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

public class LineDataSet {

    private final List<Entry> values;
    private final String label;

    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private float lineWidth = 1f;
    private boolean highlightEnabled = true;
    private float highlightLineWidth = 0.5f;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float valueTextSize = 9f;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.values = yVals;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleHoleColor(int color) {
        this.circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /** Width in dp. */
    public void setHighlightLineWidth(float width) {
        this.highlightLineWidth = width;
    }

    public float getHighlightLineWidth() {
        return highlightLineWidth;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    /** Size in dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public String getLabel() {
        return label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public boolean addEntry(Entry e) {
        return values.add(e);
    }

    public void clear() {
        values.clear();
    }
}
