/*
 * A small stand-in for MPAndroidChart's LineData, written for this app (the library is served by
 * no registry here). Only the members the app calls: the list of data sets a LineChart draws.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public LineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
