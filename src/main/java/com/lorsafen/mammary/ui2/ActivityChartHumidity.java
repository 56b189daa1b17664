/*
 * Shows a line chart of humidity samples for the left and right side, plus a fixed reference line
 * at 50, with both axes pinned to fixed ranges. The subclass binds the views and then calls
 * onAfterViews, which builds the chart and loads the current samples; onResume then adds the
 * reference line and shows the last sync time. Later updates arrive through the upload listener
 * and through onSamplingChanged, which redraws one side. The side's data set index and its x
 * positions both rest on the order in which initLineChartHumidity adds the data sets.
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

public class ActivityChartHumidity extends BaseActivity implements OnUploadHistoryHistory {
    LineChart lcHumidity;

    TextView tvSynTimeVal;


    /**
     * Forced label count: 10 evenly spaced labels over 38..92 gives a step of 6 (38, 44, ..., 92).
     */
    final int YLabelCount = 10;//Y轴标签数，区间38~92

    /**
     * Forced label count on the X axis: 6 labels over XMin..XMax gives 0, 12, 24, 36, 48, 60.
     */
    final int XLabelCount = 6;

    final int XLabelPoint = 12;

    final int XMin = 0;
    /**
     * Upper x bound, which also sets the reference line's length and the visible range; one x unit
     * is one sample index.
     */
    final int XMax = 60;

    /**
     * Called once the views are bound; the chart and its data sets must exist before initData
     * writes samples into them.
     */
    void onAfterViews() {
        initLineChartHumidity();

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onAfterViews has built the chart, so the reference data set
        // already exists when fillView adds its entries.
        fillView();
    }

    void fillView() {
        addHumidityLimitEntry();

        //最后上传时间
        tvSynTimeVal.setText(mApp.getLastSynDate());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 退出曲线页面
     */
    void ivRotate() {
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //图表数据监听
        mApp.setOnUploadListener(this);

        //加载左右两侧已有的采样数据
        refreshHumidityLine(mApp.getSamplingPoints(true),true);
        // Each side fills its own data set, at index 0 for left and 1 for right.
        refreshHumidityLine(mApp.getSamplingPoints(false),false);
    }

    /**
     * 湿度曲线图表
     */
    private void initLineChartHumidity() {
        //以粉色字体标注
        Description chartDesc = new Description();
        chartDesc.setText(getString(R.string.chart_line_humidity_limit));
        chartDesc.setTextColor(getResources().getColor(R.color.pink3));
        //调整描述文字的位置
        chartDesc.setYOffset(46.0f);
        chartDesc.setXOffset(5.0f);
        lcHumidity.setDescription(chartDesc);

        //背景颜色
        lcHumidity.setBackgroundColor(Color.WHITE);
        //设置是否绘制背景Grid的背景颜色
        lcHumidity.setDrawGridBackground(false);

        //设置是否绘制边框
        lcHumidity.setDrawBorders(false);
        //设置绘制边框的颜色。
        lcHumidity.setBorderColor(Color.WHITE);
        //设置边框线宽度
        lcHumidity.setBorderWidth(0.0f);

        //允许触摸
        lcHumidity.setTouchEnabled(true);
        //禁止拉拽
        lcHumidity.setDragEnabled(false);
        //禁止缩小放大
        lcHumidity.setScaleEnabled(false);
        lcHumidity.setScaleXEnabled(false);
        lcHumidity.setScaleYEnabled(false);
        lcHumidity.setPinchZoom(false);
        lcHumidity.setDoubleTapToZoomEnabled(false);

        //拖动时不高亮
        lcHumidity.setHighlightPerDragEnabled(false);
        //禁用拖动减速
        lcHumidity.setDragDecelerationEnabled(false);

        YAxis rAxis = lcHumidity.getAxisRight();
        //设置上下边距
        rAxis.setAxisMaximum(92.0f);
        rAxis.setAxisMinimum(38.0f);
        //禁止绘制横向的水平线
        rAxis.setDrawGridLines(false);//是否绘制网格线
        rAxis.setEnabled(false);//不显示右侧Y轴

        YAxis lAxis = lcHumidity.getAxisLeft();
        //设置水平线的个数
        lAxis.setLabelCount(YLabelCount, true);
        //显示标签
        lAxis.setDrawLabels(true);
        //设置上下边距
        lAxis.setAxisMaximum(92.0f);
        // Both axes use the same 38..92 range that refreshHumidityLine clamps values to, so no
        // point is drawn off the chart.
        lAxis.setAxisMinimum(38.0f);
        //绘制y轴线
        lAxis.setDrawAxisLine(true);
        lAxis.setAxisLineWidth(1.5f);
        //绘制其水平
        lAxis.setDrawGridLines(true);
        //设置图形为虚线
        lAxis.enableGridDashedLine(10f, 10f, 0f);
        //仅在顶部显示湿度标签
        lAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // The exact float match works because the forced top label is 38 + 9 * 6, which is
                // exactly 92, so only the top tick shows the humidity caption.
                if (v == 92.0f) {
                    return getString(R.string.chart_humidity);
                } else {
                    return "";
                }
            }
        });

        XAxis xAxis = lcHumidity.getXAxis();
        // With force set to true, the labels fall exactly on the axis ends and are evenly spaced
        // between them.
        xAxis.setLabelCount(XLabelCount, true);
        //显示标签
        xAxis.setDrawLabels(true);
        //设置左右边界
        xAxis.setAxisMinimum(XMin);
        xAxis.setAxisMaximum(XMax);
        xAxis.setGranularity(1f);
        //不绘制x轴
        xAxis.setDrawAxisLine(false);
        //绘制竖直方向的网格线
        xAxis.setDrawGridLines(true);
        //设置图形为虚线
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        //设置标签位置位于底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // Rounding absorbs float noise in the label values, so only the origin label shows
                // the time caption and every other label is blank.
                if (Math.round(v) == 0) {
                    return getString(R.string.chart_time);
                } else {
                    return "";
                }
            }
        });

        //左侧
        ldsHumidityLeft = new LineDataSet(new ArrayList<Entry>(),getString(R.string.side_left));
        // The left data set starts empty; refreshHumidityLine finds it by index 0.
        ldsHumidityLeft.setColor(getResources().getColor(R.color.blue1));
        ldsHumidityLeft.setCircleColor(Color.TRANSPARENT);
        ldsHumidityLeft.setLineWidth(2f);
        ldsHumidityLeft.setHighlightLineWidth(0f);
        ldsHumidityLeft.setHighlightEnabled(true);
        ldsHumidityLeft.setHighLightColor(Color.TRANSPARENT);
        ldsHumidityLeft.setValueTextSize(12f);
        ldsHumidityLeft.setCircleHoleColor(Color.TRANSPARENT);
        ldsHumidityLeft.setDrawFilled(true);
        ldsHumidityLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsHumidityLeft.setDrawValues(false);//不显示数字

        //右侧
        ldsHumidityRight = new LineDataSet(new ArrayList<Entry>(),getString(R.string.side_right));
        ldsHumidityRight.setColor(getResources().getColor(R.color.purple1));
        ldsHumidityRight.setCircleColor(Color.TRANSPARENT);
        ldsHumidityRight.setLineWidth(2f);
        ldsHumidityRight.setHighlightLineWidth(0f);
        ldsHumidityRight.setHighlightEnabled(true);
        ldsHumidityRight.setHighLightColor(Color.TRANSPARENT);
        ldsHumidityRight.setValueTextSize(12f);
        ldsHumidityRight.setCircleHoleColor(Color.TRANSPARENT);
        ldsHumidityRight.setDrawFilled(true);
        ldsHumidityRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsHumidityRight.setDrawValues(false);//不显示数字

        // The order of the three addDataSet calls fixes the indices: 0 is left, 1 is right and 2
        // is the limit line. refreshHumidityLine depends on the first two.
        LineData lineData = new LineData();
        lineData.addDataSet(ldsHumidityLeft);
        lineData.addDataSet(ldsHumidityRight);

        //湿度上限参考线
        ldsHumidityLimit = createLineDataSetLimit();
        // The limit data set starts empty and gets its entries only in addHumidityLimitEntry.
        lineData.addDataSet(ldsHumidityLimit);

        //设置最大可见的数据个数
        lcHumidity.setVisibleXRange(0f, XMax);
        //设置图表数据
        lcHumidity.setData(lineData);
        //设置展示数据为当前点击的
        LineChartMarkView mv = new LineChartMarkView(context);
        // The marker view shows the value of a touched point; highlight lines are transparent, so
        // the marker is the only visible feedback.
        mv.setChartView(lcHumidity);
        lcHumidity.setMarker(mv);
        //设置tag
        lcHumidity.setTag(getString(R.string.chart_unit_humidity));

    }

    /**
     * Builds the gray reference-line style with highlighting off, so touches never select the
     * limit line.
     */
    private LineDataSet createLineDataSetLimit() {
        LineDataSet lineDataSet = new LineDataSet(new ArrayList<Entry>(), "");
        //点，线颜色
        lineDataSet.setColor(getResources().getColor(R.color.gray3));
        lineDataSet.setCircleColor(Color.TRANSPARENT);
        //线宽
        lineDataSet.setLineWidth(1f);
        //选中画线隐藏颜色
        lineDataSet.setHighlightLineWidth(0f);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setHighLightColor(Color.TRANSPARENT);

        lineDataSet.setValueTextSize(12f);
        //空心处颜色
        lineDataSet.setCircleHoleColor(Color.TRANSPARENT);

        //图表内填充
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_limit));
        //不显示数字
        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Set in initLineChartHumidity; addHumidityLimitEntry does nothing while this is null.
     */
    LineDataSet ldsHumidityLimit = null;

    /**
     * 添加湿度上限折线
     */
    private synchronized void addHumidityLimitEntry() {
        // The entry-count check makes repeated onResume calls add the line only once instead of
        // stacking duplicates.
        if (ldsHumidityLimit != null) {
            if (ldsHumidityLimit.getEntryCount() <= 0) {
                //湿度上限固定为50
                BigDecimal bdH = new BigDecimal(50.0);
                // Rounds to two decimals the same way sample values are rounded, giving 50.0.
                float y = bdH.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // The inclusive bound gives 61 entries, x = 0..60, spanning the full X axis.
                for (int i = 0; i <= XMax; i++) {
                    ldsHumidityLimit.addEntry(new Entry(i, y));
                }
            }
        }
    }

    /**
     * Filled from sampling points by refreshHumidityLine, at chart indices 0 and 1.
     */
    LineDataSet ldsHumidityLeft = null;
    LineDataSet ldsHumidityRight = null;

    /**
     * 上传数据监听
     */

    @Override
    public void onUploading() {
        // Shows the in-progress text until onUploaded replaces it with the last sync date.
        tvSynTimeVal.setText(R.string.synchronizing);
    }

    @Override
    public void onUploaded() {
        //最后上传时间
        tvSynTimeVal.setText(mApp.getLastSynDate());
    }

    /**
     * 监控数据发生变化
     */
    public void onSamplingChanged(Intent intent) {
        // An intent without the extra is treated as a left-side change.
        boolean isLeft = intent.getBooleanExtra("isLeft",true);
        refreshHumidityLine(mApp.getSamplingPoints(isLeft),isLeft);
    }

    /**
     * Replaces every entry of one side with the given points, in list order, and redraws the
     * chart. Any exception, such as chart data that is not built yet, is caught and the chart is
     * left as it was.
     */
    void refreshHumidityLine(List<SamplingPoint> sps, boolean isLeft) {
        //刷新原有数据
        try {
            // The isLeft flag picks the index set by the addDataSet order in
            // initLineChartHumidity.
            LineDataSet lineDataSet = (LineDataSet) lcHumidity.getLineData().getDataSetByIndex(isLeft?0:1);
            // Clearing first lets the x values restart at 0 and keeps old samples from staying on
            // screen.
            lineDataSet.clear();
            for (SamplingPoint sp : sps) {
                double h = sp.humidity;

                //湿度界限38~92
                h = Math.max(38, Math.min(92, h));

                // x is the count of entries added so far, so samples take x = 0, 1, 2, ... in list
                // order. Any sample past index 60 falls beyond the X axis maximum.
                float x = lineDataSet.getValues().size();

                BigDecimal bdH = new BigDecimal(h);
                // Example: humidity values 95, 40.126 and 30 become entries (0, 92), (1, 40.13)
                // and (2, 38) after clamping and half-up rounding.
                float y = bdH.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                lineDataSet.addEntry(new Entry(x, y));

            }
            // Redraws once after all entries are added, not once per point.
            lcHumidity.invalidate();
        }catch (Exception ex){
        }
    }

}
