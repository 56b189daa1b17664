/*
 * A small stand-in for MPAndroidChart's Description, written for this app (the library is served
 * by no registry here). Only the members the app calls: a text the stand-in LineChart draws at
 * its bottom right, moved in by the x and y offsets (dp).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Description {

    private String text = "";
    private int textColor = Color.BLACK;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public Description() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
