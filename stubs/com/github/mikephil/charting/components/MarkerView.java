/*
 * A small stand-in for MPAndroidChart's MarkerView, written for this app (the library is served
 * by no registry here). Only what the app's LineChartMarkView needs: a view inflated from a
 * layout, tied to its chart with setChartView, refreshed for the touched entry and drawn by the
 * stand-in LineChart just above that point.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

public class MarkerView extends RelativeLayout {

    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        this.chartView = chart;
    }

    public LineChart getChartView() {
        return chartView;
    }

    /** Called with the touched entry before the marker is drawn; subclasses fill their views. */
    public void refreshContent(Entry e) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker centred above (posX, posY), kept inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        float x = posX - getWidth() / 2f;
        float y = posY - getHeight();
        if (chartView != null) {
            x = Math.max(0, Math.min(x, chartView.getWidth() - getWidth()));
        }
        y = Math.max(0, y);
        int saveId = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
