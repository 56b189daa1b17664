/*
 * A small stand-in for MPAndroidChart's Entry, written for this app (the library is served by no
 * registry here). Only the members the app calls: an (x, y) point.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
