/*
 * Shows left and right temperature readings as two filled lines on a LineChart, plus a flat
 * reference line at 30, and keeps the last-sync label up to date. Once the views are bound,
 * onAfterViews builds the chart with three data sets in a fixed order (left, right, reference) and
 * then loads both sides from mApp. Later reloads come from onSamplingChanged, which picks a side
 * and calls refreshTempLine. onResume fills the reference line and shows the last sync date, and
 * the upload callbacks switch that label between a synchronizing message and the date.
 */
package com.lorsafen.mammary.ui2;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.widget.LineChartMarkView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityChartTemp extends BaseActivity implements OnUploadHistoryHistory {

    /**
     * Forced label count for the left axis; over the 28–37 range, 10 labels land on every whole
     * degree.
     */
    final int YLabelCount = 10; //Y轴显示几分区间
    /**
     * Six forced labels over 0–60 fall every 12 units (0, 12, 24, 36, 48, 60); only 0 gets text.
     */
    final int XLabelCount = 6; //X轴显示几分区间
    final int XLabelPoint = 12;

    /**
     * Fixed X window; the reference line puts a point at every whole position from XMin to XMax
     * inclusive, 61 in all.
     */
    final int XMin = 0;
    final int XMax = 60;

    LineChart lcTemp;

    TextView tvSynTimeVal;


    /**
     * Kept as fields so the reference line can be filled later; refreshTempLine looks the left and
     * right sets up again through the chart by index.
     */
    LineDataSet ldsTempLeft = null;
    LineDataSet ldsTempRight = null;
    LineDataSet ldsTempLimit = null;


    /**
     * Runs after the views are bound; the chart must be built first, because initData's refreshes
     * read lcTemp's line data.
     */
    void onAfterViews() {
        initLineChartTemp();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        fillView();
    }

    void fillView() {
        // Returns early once the reference line has entries, so repeated resumes don't stack
        // points.
        addTempLimitEntry();
        tvSynTimeVal.setText(mApp.getLastSynDate());
    }


    void ivRotate() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // Registering as the upload listener lets onUploading and onUploaded drive the sync label;
        // both sides are then drawn from mApp's stored points (true is the left side).
        mApp.setOnUploadListener(this);

        //refresh left and right lines
        refreshTempLine(mApp.getSamplingPoints(true), true);
        refreshTempLine(mApp.getSamplingPoints(false), false);
    }


    private void initLineChartTemp() {
        Description description = new Description();
        description.setText(getString(R.string.chart_line_temp_limit));
        description.setTextColor(getResources().getColor(R.color.pink3));
        description.setYOffset(46);
        description.setXOffset(5);
        lcTemp.setDescription(description);

        lcTemp.setBackgroundColor(Color.WHITE);
        lcTemp.setDrawGridBackground(false);
        lcTemp.setDrawBorders(false);
        lcTemp.setBorderColor(Color.WHITE);
        lcTemp.setBorderWidth(0f);
        // Touch stays on only for tapping: drag, scale and zoom are off, so the 0–60 window never
        // moves and a tap only picks a point for the marker.
        lcTemp.setTouchEnabled(true);
        lcTemp.setDragEnabled(false);
        lcTemp.setScaleEnabled(false);
        lcTemp.setScaleXEnabled(false);
        lcTemp.setScaleYEnabled(false);
        lcTemp.setPinchZoom(false);
        lcTemp.setDoubleTapToZoomEnabled(false);
        lcTemp.setHighlightPerDragEnabled(false);
        lcTemp.setDragDecelerationEnabled(false);

        YAxis axisRight = lcTemp.getAxisRight();
        axisRight.setAxisMinimum(0f);
        axisRight.setDrawGridLines(false);
        axisRight.setEnabled(false);

        YAxis axisLeft = lcTemp.getAxisLeft();
        // Ten forced labels over 28–37 give a step of 1, so the formatter sees whole values: 37
        // shows the temperature caption, 28 is blank, and 33 reads "33°".
        axisLeft.setLabelCount(YLabelCount, true);
        axisLeft.setDrawLabels(true); //left label enable
        axisLeft.setAxisMinimum(28f);
        axisLeft.setAxisMaximum(37f);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisLineWidth(1.5f);
        axisLeft.setDrawGridLines(true);
        axisLeft.enableGridDashedLine(10f, 10f, 0f);
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 37)
                    return getString(R.string.chart_temp);
                if (value == 28)
                    return "";
                return (int) value + "°";
            }
        });

        XAxis xAxis = lcTemp.getXAxis();
        xAxis.setLabelCount(XLabelCount, true);
        xAxis.setDrawLabels(true); //bottom label enable
        xAxis.setAxisMinimum(XMin);
        xAxis.setAxisMaximum(XMax);
        xAxis.setGranularity(1);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true); //grid enable
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Only position 0 shows the time caption; the other labels are blank, so the vertical grid
        // lines stay but carry no numbers.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0)
                    return getString(R.string.chart_time);
                return "";
            }
        });

        ArrayList<Entry> values = new ArrayList<>();
        ldsTempLeft = new LineDataSet(values, getString(R.string.side_left));
        ldsTempLeft.setColor(getResources().getColor(R.color.blue1));
        ldsTempLeft.setCircleColor(Color.TRANSPARENT);
        ldsTempLeft.setLineWidth(2f);
        // Highlighting stays on but its line is transparent and zero width, so a tap selects a
        // point for the marker view without drawing a crosshair.
        ldsTempLeft.setHighlightLineWidth(0f);
        ldsTempLeft.setHighlightEnabled(true);
        ldsTempLeft.setHighLightColor(Color.TRANSPARENT);
        ldsTempLeft.setValueTextSize(12f);
        ldsTempLeft.setCircleHoleColor(Color.TRANSPARENT);
        ldsTempLeft.setDrawFilled(true);
        ldsTempLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsTempLeft.setDrawValues(false);

        values = new ArrayList<>();
        ldsTempRight = new LineDataSet(values, getString(R.string.side_right));
        ldsTempRight.setColor(getResources().getColor(R.color.purple1));
        ldsTempRight.setCircleColor(Color.TRANSPARENT);
        ldsTempRight.setLineWidth(2f);
        ldsTempRight.setHighlightLineWidth(0f);
        ldsTempRight.setHighlightEnabled(true);
        ldsTempRight.setHighLightColor(Color.TRANSPARENT);
        ldsTempRight.setValueTextSize(12f);
        ldsTempRight.setCircleHoleColor(Color.TRANSPARENT);
        ldsTempRight.setDrawFilled(true);
        ldsTempRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsTempRight.setDrawValues(false);


        ldsTempLimit = createLineDataSetLimit();

        // The add order fixes the indexes that refreshTempLine relies on: 0 is left, 1 is right
        // and 2 is the reference line.
        LineData dataSets = new LineData();
        dataSets.addDataSet(ldsTempLeft);
        dataSets.addDataSet(ldsTempRight);
        dataSets.addDataSet(ldsTempLimit);

        lcTemp.setVisibleXRange(XMin, XMax);
        lcTemp.setData(dataSets);

        LineChartMarkView markView = new LineChartMarkView(context);
        markView.setChartView(lcTemp);
        lcTemp.setMarker(markView);
        lcTemp.setTag(getString(R.string.chart_unit_temp));
    }

    /**
     * Grey filled reference line; highlighting is off, so taps never select it and the marker only
     * reports the two sides.
     */
    private LineDataSet createLineDataSetLimit() {
        LineDataSet line = new LineDataSet(new ArrayList<>(), "");
        line.setColor(getResources().getColor(R.color.gray3));
        line.setCircleColor(Color.TRANSPARENT);
        line.setLineWidth(1f);
        line.setHighlightLineWidth(0f);
        line.setHighlightEnabled(false);
        line.setHighLightColor(Color.TRANSPARENT);
        line.setValueTextSize(12f);
        line.setCircleHoleColor(Color.TRANSPARENT);
        line.setDrawFilled(true);
        line.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_limit));
        line.setDrawValues(false);
        return line;
    }

    /**
     * Fills the reference line once, with a point at each whole X from 0 to 60 (61 points) at
     * 30.00. A null set, as before the chart is built, is left alone, and so is a set that already
     * has entries.
     */
    private synchronized void addTempLimitEntry() {
        if (ldsTempLimit == null || ldsTempLimit.getEntryCount() > 0) {
            return;
        }
        float value = new BigDecimal(30.0).setScale(2, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        for (int index = XMin; index < XMax + 1; index++) {
            ldsTempLimit.addEntry(new Entry(index, value));
        }
    }

    @Override
    public void onUploading() {
        tvSynTimeVal.setText(R.string.synchronizing);
    }

    @Override
    public void onUploaded() {
        tvSynTimeVal.setText(mApp.getLastSynDate());
    }

    public void onSamplingChanged(Intent intent) {
        // If the "isLeft" extra is missing, the left side is assumed; the whole side is redrawn
        // from mApp's current list rather than patched.
        boolean isLeft = intent.getBooleanExtra("isLeft", true);
        List<SamplingPoint> points = mApp.getSamplingPoints(isLeft);
        refreshTempLine(points, isLeft);
    }

    /**
     * Rebuilds one side by clearing its set and adding one entry per point. Each x is the entry
     * count so far, so points sit at 0, 1, 2… in list order, and 61 points fill the 0–60 axis
     * exactly.
     */
    void refreshTempLine(List<SamplingPoint> points, boolean isLeft) {
        try {
            int lindDataSetIndex = isLeft ? 0 : 1;
            LineDataSet set = (LineDataSet) lcTemp.getLineData().getDataSetByIndex(lindDataSetIndex);
            set.clear();
            for (SamplingPoint point : points) {
                // clamp to the visible Y range
                double value = Math.max(28.0, Math.min(37.0, point.temp));
                float index = set.getValues().size();
                // Rounds half-up to two decimals before narrowing to float; for example, 36.127
                // becomes 36.13.
                float valueFloat = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)
                        .floatValue();
                set.addEntry(new Entry(index, valueFloat));
            }
            // Redraws after the rebuild; any exception, such as the lookup failing, is swallowed
            // without a redraw.
            lcTemp.invalidate();
        } catch (Exception ignore) {
        }

    }
}
