/*
 * Draws environment temperature as a line chart with one line for the left side, one for the right
 * side and a flat gray reference line at 30, over a fixed X range of 0–60 and Y range of 28–37.
 * onAfterViews builds the chart first and then loads both sides from mApp. onResume adds the
 * reference line once and shows the last sync date. Sampling-change intents reload one side, and
 * upload callbacks switch the sync label between a "synchronizing" text and the last sync date.
 * lcEnvTemp and tvSynTimeVal must already be bound when onAfterViews runs.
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

public class ActivityChartEnvTemp extends BaseActivity implements OnUploadHistoryHistory {
    LineChart lcEnvTemp;
    TextView tvSynTimeVal;

    // 环境温度刻度
    final int YLabelCount = 10;// Y轴

    // 时间刻度
    final int XLabelCount = 6;// X轴
    final int XLabelPoint = 12;
    final int XMin = 0; // X轴起始值
    /**
     * XMax also sets how long the reference line is: addEnvTempLimitEntry adds XMax + 1 points,
     * for x = 0 through 60.
     */
    final int XMax = 60; // X轴最大刻度

    /**
     * These are null until initLineChartEnvTemp runs, which is why addEnvTempLimitEntry checks for
     * null.
     */
    LineDataSet ldsEnvTempLeft = null;
    LineDataSet ldsEnvTempRight = null;
    LineDataSet ldsEnvTempLimit = null;

    /**
     * The chart must be built before initData, because refreshEnvTempLine reads its data sets from
     * the chart's LineData. Reversed, that lookup fails, the exception is swallowed and no lines
     * are drawn.
     */
    void onAfterViews() {
        initLineChartEnvTemp();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        fillView();
    }

    /**
     * This runs on every resume, but the reference line is filled only the first time, because
     * addEnvTempLimitEntry returns once it has entries.
     */
    void fillView() {
        addEnvTempLimitEntry();
        tvSynTimeVal.setText(mApp.getLastSynDate());
    }

    void ivRotate() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registering as the upload listener lets onUploading and onUploaded update the sync label.
     * The boolean selects the side: true is left and false is right.
     */
    private void initData() {
        mApp.setOnUploadListener(this);
        // 绘制数据折线
        List<SamplingPoint> items1 = mApp.getSamplingPoints(true);
        refreshEnvTempLine(items1, true);
        List<SamplingPoint> items2 = mApp.getSamplingPoints(false);
        refreshEnvTempLine(items2, false);
    }

    /**
     * 环境温度曲线图
     */
    private void initLineChartEnvTemp() {
        Description desc = new Description();
        desc.setText(getString(R.string.chart_line_rhythm_limit));
        desc.setTextColor(getResources().getColor(R.color.pink3));
        // The offsets place the description text on the chart.
        desc.setYOffset(46);
        desc.setXOffset(5);
        lcEnvTemp.setDescription(desc);
        lcEnvTemp.setBackgroundColor(Color.WHITE);
        lcEnvTemp.setDrawGridBackground(false);

        lcEnvTemp.setDrawBorders(false);
        lcEnvTemp.setBorderColor(Color.WHITE);
        lcEnvTemp.setBorderWidth(0);

        // Touch stays on while drag, zoom and deceleration are off, so a tap can only highlight a
        // point for the marker view.
        lcEnvTemp.setTouchEnabled(true);
        lcEnvTemp.setDragEnabled(false);
        lcEnvTemp.setScaleEnabled(false);
        lcEnvTemp.setScaleXEnabled(false);
        lcEnvTemp.setScaleYEnabled(false);
        lcEnvTemp.setPinchZoom(false);
        lcEnvTemp.setDoubleTapToZoomEnabled(false);// 双击放大
        lcEnvTemp.setHighlightPerDragEnabled(false);
        lcEnvTemp.setDragDecelerationEnabled(false);

        // 隐藏右标尺
        YAxis rightAxis = lcEnvTemp.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);

        // 设置标尺
        YAxis leftAxis = lcEnvTemp.getAxisLeft();
        // A forced count of 10 labels over 28–37 gives a step of 1 (28, 29 … 37). The formatter
        // below blanks every label except the top one.
        leftAxis.setLabelCount(YLabelCount, true);
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisMinimum(28f);
        leftAxis.setAxisMaximum(37f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineWidth(1.5f);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // With that step the top label value is exactly 37f, so the exact float comparison
                // matches only the top label.
                if (value == 37f) {
                    return getString(R.string.chart_rhythm);
                }
                return "";
            }
        });

        XAxis xAxis = lcEnvTemp.getXAxis();
        // A forced count of 6 labels over 0–60 gives a step of 12 (0, 12, 24, 36, 48, 60), and
        // only 0 gets text.
        xAxis.setLabelCount(XLabelCount, true);
        xAxis.setDrawLabels(true);
        xAxis.setAxisMinimum(XMin);
        xAxis.setAxisMaximum(XMax);
        xAxis.setGranularity(1f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0f) {
                    return getString(R.string.chart_time);
                }
                return "";
            }
        });

        // 创建左侧环境温度数据
        ldsEnvTempLeft = new LineDataSet(new ArrayList<Entry>(), getString(R.string.side_left));
        // The circles, highlight colour and highlight line width are made transparent or zero so
        // that a touched point shows only the marker. The area under the line is filled with the
        // left drawable.
        ldsEnvTempLeft.setColor(getResources().getColor(R.color.blue1));
        ldsEnvTempLeft.setCircleColor(Color.TRANSPARENT);
        ldsEnvTempLeft.setLineWidth(2f);
        ldsEnvTempLeft.setHighlightLineWidth(0f);
        ldsEnvTempLeft.setHighlightEnabled(true);
        ldsEnvTempLeft.setHighLightColor(Color.TRANSPARENT);
        ldsEnvTempLeft.setValueTextSize(12f);
        ldsEnvTempLeft.setCircleHoleColor(Color.TRANSPARENT);
        ldsEnvTempLeft.setDrawFilled(true);
        ldsEnvTempLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsEnvTempLeft.setDrawValues(false);

        // 创建右侧环境温度数据
        ldsEnvTempRight = new LineDataSet(new ArrayList<Entry>(), getString(R.string.side_right));
        // The right side is styled the same way as the left, with its own colour and fill
        // drawable.
        ldsEnvTempRight.setColor(getResources().getColor(R.color.purple1));
        ldsEnvTempRight.setCircleColor(Color.TRANSPARENT);
        ldsEnvTempRight.setLineWidth(2f);
        ldsEnvTempRight.setHighlightLineWidth(0f);
        ldsEnvTempRight.setHighlightEnabled(true);
        ldsEnvTempRight.setHighLightColor(Color.TRANSPARENT);
        ldsEnvTempRight.setValueTextSize(12f);
        ldsEnvTempRight.setCircleHoleColor(Color.TRANSPARENT);
        ldsEnvTempRight.setDrawFilled(true);
        ldsEnvTempRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsEnvTempRight.setDrawValues(false);

        // The order of addDataSet sets the indices that refreshEnvTempLine uses: left is 0, right
        // is 1 and the reference line is 2.
        LineData lineData = new LineData();
        lineData.addDataSet(ldsEnvTempLeft);
        lineData.addDataSet(ldsEnvTempRight);

        ldsEnvTempLimit = createLineDataSetLimit();
        lineData.addDataSet(ldsEnvTempLimit);

        lcEnvTemp.setVisibleXRange(XMin, XMax);
        lcEnvTemp.setData(lineData);

        // The marker view is bound to this chart so it can show highlighted entries.
        LineChartMarkView chartMarkView = new LineChartMarkView(context);
        chartMarkView.setChartView(lcEnvTemp);
        lcEnvTemp.setMarker(chartMarkView);

        lcEnvTemp.setTag(getString(R.string.chart_unit_temp));
    }

    /**
     * The reference data set starts empty and has highlighting off, so taps never select it. Its
     * points are added later by addEnvTempLimitEntry.
     */
    private LineDataSet createLineDataSetLimit() {
        LineDataSet lineDataSet = new LineDataSet(new ArrayList<Entry>(), "");
        lineDataSet.setColor(getResources().getColor(R.color.gray3));
        lineDataSet.setCircleColor(Color.TRANSPARENT);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setHighlightLineWidth(0f);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setHighLightColor(Color.TRANSPARENT);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setCircleHoleColor(Color.TRANSPARENT);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_limit));
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * This returns early if the chart is not built yet or the line is already filled, so repeated
     * resumes do not stack duplicates. Otherwise it adds 61 entries (x = 0 … 60), each with y =
     * 30.0, which gives one horizontal line.
     */
    private synchronized void addEnvTempLimitEntry() {
        if (ldsEnvTempLimit == null)
            return;
        if (ldsEnvTempLimit.getEntryCount() > 0)
            return;
        double envTempMin = 30;
        // Rounding to 2 decimals with HALF_UP leaves 30 as 30.0f.
        float envTempLimit = new BigDecimal(envTempMin).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i < XMax + 1; i++) {
            ldsEnvTempLimit.addEntry((new Entry(i, envTempLimit)));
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

    /**
     * The "isLeft" extra defaults to true, so an intent without it redraws the left line.
     */
    public void onSamplingChanged(Intent intent) {
        boolean isLeft = intent.getBooleanExtra("isLeft", true);
        List<SamplingPoint> items = mApp.getSamplingPoints(isLeft);
        refreshEnvTempLine(items, isLeft);
    }

    /**
     * 刷新环境温度数据
     *
     * @param items      环境温度数据
     * @param isLeftSide 环境温度数据所属的边
     */
    void refreshEnvTempLine(List<SamplingPoint> items, boolean isLeftSide) {
        // Any exception, for example null items, ends the refresh without invalidate. Whatever
        // entries were added before the failure stay in the data set.
        try {
            int index = isLeftSide ? 0 : 1;
            LineDataSet lineDataSet = (LineDataSet) lcEnvTemp.getLineData().getDataSetByIndex(index);
            // Clearing first means the line is rebuilt from the full list each time instead of
            // being appended to.
            lineDataSet.clear();
            for (SamplingPoint item : items) {
                // 环境温度限定在28到37之间
                double envTemp = Math.max(28, Math.min(37, item.envTemp));
                // x is the number of entries added so far, so points are numbered 0, 1, 2 … in
                // list order. Points past 60 fall beyond the fixed X maximum.
                int xPoint = lineDataSet.getValues().size();
                // Rounding is to 2 decimals with HALF_UP, so 31.456 becomes 31.46f.
                float yPoint = new BigDecimal(envTemp).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                lineDataSet.addEntry(new Entry(xPoint, yPoint));
            }
            lcEnvTemp.invalidate();
        } catch (Exception e) {

        }
    }
}
