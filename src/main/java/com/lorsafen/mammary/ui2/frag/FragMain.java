/*
 * Home screen for a pair of left and right devices. It shows whether each side is bound and
 * connected, and a six-page instruction pager that turns itself every 10 s while both are not
 * connected. It also draws a line chart of per-side sampled values over a fixed limit band, and
 * report and summary figures from the server. onAfterViews builds the pager, listener and chart;
 * onResume re-registers the listeners and requests the logo, summary and report. The summary reply
 * stores data on mApp, may start a connection, then calls fillView, which redraws everything.
 * Sampling, status and upload callbacks refresh one part each; handler, reportWaiting and
 * latestUploadTime are the state shared between these paths.
 */
package com.lorsafen.mammary.ui2.frag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.JsonObject;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterFragmentDevice;
import com.lorsafen.mammary.bean.AboutDevice;
import com.lorsafen.mammary.bean.PromotionPage;
import com.lorsafen.mammary.bean.Report;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.bean.Summary;
import com.lorsafen.mammary.http.BaseBean;
import com.lorsafen.mammary.http.RxSubscriber;
import com.lorsafen.mammary.http.RxTransformer;
import com.lorsafen.mammary.interfaces.OnBlueConnectListener;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.ui2.ActivityAboutDevice_;
import com.lorsafen.mammary.ui2.ActivityBindGuide_;
import com.lorsafen.mammary.ui2.ActivityDeviceInfo_;
import com.lorsafen.mammary.ui2.ActivityEMall_;
import com.lorsafen.mammary.ui2.ActivityEShop_;
import com.lorsafen.mammary.ui2.ActivityMonitoringEnd_;
import com.lorsafen.mammary.ui2.ActivityMonitoringGuide_;
import com.lorsafen.mammary.ui2.ActivityNewbieSwitch_;
import com.lorsafen.mammary.ui2.ActivityNotifyList_;
import com.lorsafen.mammary.ui2.ActivityPHRS_;
import com.lorsafen.mammary.ui2.ActivityProHelp_;
import com.lorsafen.mammary.ui2.ActivitySettings_;
import com.lorsafen.mammary.ui2.ActivitySystemInfo_;
import com.lorsafen.mammary.ui2.ActivityUserAccount_;
import com.lorsafen.mammary.ui2.ActivityWebIntroduce_;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;
import com.lorsafen.mammary.utils.MD5Utils;
import com.lorsafen.mammary.utils.StringUtils;
import com.lorsafen.mammary.widget.LineChartMarkView;
import com.renmenia.bluetooth.enums.State;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives connection callbacks and upload callbacks from mApp (registered in onResume), and radio
 * changes from the instruction step buttons.
 */
public class FragMain extends BaseFragment implements OnBlueConnectListener, OnUploadHistoryHistory, RadioGroup.OnCheckedChangeListener {

    ImageView ivHeaderLogo;

    TextView tvHello;

    RadioGroup rg_instruction;

    ViewPager2 vp_instruction;

    TextView tv_instruction_hint;

    LinearLayout ll_monitoring_start;

    TextView tv_monitoring_start_time;

    TextView tv_monitoring_syn_time;

    TextView tv_valid_data_value;

    TextView tv_next_test_date_value;

    LinearLayout ll_monitoring_unstart;

    Button btn_bind;

    RelativeLayout rl_disconnect;

    LinearLayout ll_next_test_date;

    LinearLayout ll_connected;

    Button btn_phrs;

    Button btn_monitoring_end;

    TextView tvNotifyCount;

    RelativeLayout rlNotifyCount;

    LineChart lcTH;

    RelativeLayout rl_connected_action;

    LinearLayout ll_disconnect_action;

    ImageView iv_emall;

    TextView tv_emall;

    TextView tvTitle;

    TextView tvTHSynTimeVal;

    ImageView ivBatteryL;

    ImageView ivBatteryR;

    TextView tvStateL;

    TextView tvStateR;

    /**
     * Chart data sets; they are added to the LineData in the order left, right, limit, so
     * refreshLineData can fetch the left and right sets by index 0 and 1.
     */
    LineDataSet ldsTHLeft = null;
    LineDataSet ldsTHRight = null;
    LineDataSet ldsTHLimit = null;

    /**
     * Created in initInstruction and used only for the pager timer; every cancel here uses
     * removeCallbacksAndMessages(null), which drops all pending posts on this handler.
     */
    Handler handler;
    AdapterFragmentDevice adapter;

    /**
     * Delay in milliseconds before the pager advances: 10 s after a release, a page selection or a
     * fillView on a disconnected pair.
     */
    final long Interval_Timer = 10000;
    // advances the instruction pager to the next page, wrapping after the sixth
    Runnable timerInstruction = new Runnable() {
        @Override
        public void run() {
            try {
                // From page 5 this gives (5 + 1) % 6 = 0; the setCurrentItem fires onPageSelected,
                // which posts this runnable again, so the cycle continues without the runnable
                // rescheduling itself.
                int currentItem = (vp_instruction.getCurrentItem() + 1) % 6;
                vp_instruction.setCurrentItem(currentItem);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Chart axis settings: XMax of 60 also sets the limit line to 61 entries (x = 0..60), and six
     * forced X labels fall at 0, 12, 24, 36, 48 and 60.
     */
    final int YLabelCount = 10;
    final int XLabelCount = 6;
    final int XMin = 0;
    final int XMax = 60;

    void onInstructionLongClick() {
        Log.e(TAG, "vpInstruction LongClick");
    }

    /**
     * Pauses auto-advance while a finger is down (pending posts removed) and restarts the 10 s
     * countdown on release; other actions are ignored.
     */
    void onInstructionTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.e("onInstructionTouch", "up");
                handler.postDelayed(timerInstruction, Interval_Timer);
                break;
            case MotionEvent.ACTION_DOWN:
                Log.e("onInstructionTouch", "down");
                handler.removeCallbacksAndMessages(null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbInstructionStep1) {
            if (vp_instruction.getCurrentItem() != 0) vp_instruction.setCurrentItem(0);
            tv_instruction_hint.setText(R.string.device_instruction_step1);
        } else if (checkedId == R.id.rbInstructionStep2) {
            if (vp_instruction.getCurrentItem() != 1) vp_instruction.setCurrentItem(1);
            tv_instruction_hint.setText(R.string.device_instruction_step2);
        } else if (checkedId == R.id.rbInstructionStep3) {
            if (vp_instruction.getCurrentItem() != 2) vp_instruction.setCurrentItem(2);
            tv_instruction_hint.setText(R.string.device_instruction_step3);
        } else if (checkedId == R.id.rbInstructionStep4) {
            if (vp_instruction.getCurrentItem() != 3) vp_instruction.setCurrentItem(3);
            tv_instruction_hint.setText(R.string.device_instruction_step4);
        } else if (checkedId == R.id.rbInstructionStep5) {
            if (vp_instruction.getCurrentItem() != 4) vp_instruction.setCurrentItem(4);
            tv_instruction_hint.setText(R.string.device_instruction_step5);
        } else if (checkedId == R.id.rbInstructionStep6) {
            if (vp_instruction.getCurrentItem() != 5) vp_instruction.setCurrentItem(5);
            tv_instruction_hint.setText(R.string.device_instruction_step6);
        }
    }

    void ivSettings() {
        // Opens settings expecting a result under request code 304.
        ActivitySettings_.intent(getActivity()).startForResult(304);
    }

    /**
     * Order matters: initInstruction creates the handler that later timer posts need, and
     * initLineChartTH creates the data sets that addTHLimitEntry and refreshLineData read; the
     * views must be bound before this runs.
     */
    void onAfterViews() {
        initInstruction();
        initView();
        initLineChartTH();
    }

    private void initView() {
        this.mApp.setOnBlueConnectListener(this);
        // An empty logo address leaves ivHeaderLogo as it is.
        if (!TextUtils.isEmpty(mApp.shopInfo.header_logo)) {
            loadImage(ivHeaderLogo, mApp.shopInfo.header_logo);
        }
    }

    /**
     * Repeats the logo load on every resume, so a logo address set after the first layout still
     * appears.
     */
    private void loadShopInfo() {
        if (!TextUtils.isEmpty(mApp.shopInfo.header_logo)) {
            loadImage(ivHeaderLogo, mApp.shopInfo.header_logo);
        }
    }

    private void initInstruction() {
        // The handler is bound to the looper of the thread running this setup.
        handler = new Handler();
        rg_instruction.setOnCheckedChangeListener(this);

        // Six images, matching the six step buttons and the % 6 wrap in timerInstruction; changing
        // the count means changing all three.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.instruction_1);
        images.add(R.drawable.instruction_2);
        images.add(R.drawable.instruction_step3);
        images.add(R.drawable.instruction_step4);
        images.add(R.drawable.instruction_step5);
        images.add(R.drawable.instruction_step6);

        adapter = new AdapterFragmentDevice(getContext(), images);
        // Touches on a page item pause and resume auto-advance the same way onInstructionTouch
        // does.
        adapter.setOnTouch(new AdapterFragmentDevice.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Log.e("itemView", "onTouch up");
                        handler.postDelayed(timerInstruction, Interval_Timer);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Log.e("itemView", "onTouch down");
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
            }
        });
        vp_instruction.setAdapter(adapter);

        //viewPaper滑动监听
        vp_instruction.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.i("onPageSelected", "position: " + position);
                // Any pending advance is cancelled and reposted below, so each page, however it
                // was reached (swipe, button or timer), stays 10 s from its selection.
                handler.removeCallbacksAndMessages(null);

                // Checking a button fires onCheckedChanged, which sets the hint text; if the
                // matching button is already checked nothing is called and the hint is left as it
                // is.
                if (position == 0 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep1) {
                    rg_instruction.check(R.id.rbInstructionStep1);
                } else if (position == 1 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep2) {
                    rg_instruction.check(R.id.rbInstructionStep2);
                } else if (position == 2 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep3) {
                    rg_instruction.check(R.id.rbInstructionStep3);
                } else if (position == 3 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep4) {
                    rg_instruction.check(R.id.rbInstructionStep4);
                } else if (position == 4 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep5) {
                    rg_instruction.check(R.id.rbInstructionStep5);
                } else if (position == 5 && rg_instruction.getCheckedRadioButtonId() != R.id.rbInstructionStep6) {
                    rg_instruction.check(R.id.rbInstructionStep6);
                }

                handler.postDelayed(timerInstruction, Interval_Timer);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.i("onPageStateChanged", "state: " + state);
            }
        });
    }

    /**
     * Sets up a fixed, non-zoomable chart. The left Y axis runs 0..0.9 with blank labels, and the
     * X axis runs 0..60 with only the origin labelled. Three empty data sets are filled later:
     * left and right samples, plus a gray limit band.
     */
    private void initLineChartTH() {
        //图表描述
        Description description = new Description();
        description.setText(getString(R.string.chart_line_rhythm_limit));
        description.setTextColor(getResources().getColor(R.color.pink3));
        description.setYOffset(24);
        description.setXOffset(5);
        lcTH.setDescription(description);

        //设置图表的背景颜色
        lcTH.setBackgroundColor(Color.WHITE);
        //是否显示网格背景
        lcTH.setDrawGridBackground(false);

        //设置是否显示图表边框(包括X、Y轴,默认:false)
        lcTH.setDrawBorders(false);
        //设置图表边框的颜色
        lcTH.setBorderColor(Color.WHITE);
        //设置图表边框的宽度
        lcTH.setBorderWidth(0);

        //设置是否打开触摸事件(默认:true)
        lcTH.setTouchEnabled(true);
        //设置拖拽是否可用
        lcTH.setDragEnabled(false);
        //设置缩放的状态
        lcTH.setScaleEnabled(false);
        //x轴缩放
        lcTH.setScaleXEnabled(false);
        //y轴缩放
        lcTH.setScaleYEnabled(false);

        //设置缩放在x轴,y轴方向上是否可用
        lcTH.setPinchZoom(false);
        //设置双击是否能放大整个图表(默认:true)
        lcTH.setDoubleTapToZoomEnabled(false);
        //关闭拖拽时的高亮
        lcTH.setHighlightPerDragEnabled(false);
        //设置拖拽滚动的减速,如果比较大,表示需要慢慢抬起手指
        lcTH.setDragDecelerationEnabled(false);

        //设置图表的图例(颜色区域所代表的含义)
        lcTH.getLegend().setEnabled(false);

        //右边y轴
        YAxis yRight = lcTH.getAxisRight();
        yRight.setAxisMinimum(0f);
        //是否在表内增加横的参考线
        yRight.setDrawGridLines(false);
        // The right axis is hidden; only the left axis range governs plotted values.
        yRight.setEnabled(false);

        //左边y轴
        YAxis yLeft = lcTH.getAxisLeft();
        //设置Y轴上Y标签的个数
        yLeft.setLabelCount(YLabelCount, false);
        //设置是否显示Y轴上的标签
        yLeft.setDrawLabels(true);
        // The 0..0.9 range matches the clamp in addTHEntry, so every appended point lies inside
        // the plot.
        yLeft.setAxisMinimum(0f);
        yLeft.setAxisMaximum(0.9f);
        //绘制Y轴轴线
        yLeft.setDrawAxisLine(true);
        //设置Y轴的宽度
        yLeft.setAxisLineWidth(1.5f);
        //是否在表内增加横的参考线
        yLeft.setDrawGridLines(true);
        //设置参考线的样式(虚线)
        yLeft.enableGridDashedLine(10f, 10f, 0f);
        //左侧Y轴显示的文字
        yLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are still laid out (10 of them), so the dashed grid lines keep their
                // positions while no Y text is shown.
                return "";
            }
        });


        //X轴
        XAxis xAxis = lcTH.getXAxis();
        //设置X轴上的标签个数
        xAxis.setLabelCount(XLabelCount, true);
        //设置是否显示X轴上的标签
        xAxis.setDrawLabels(true);
        //设置X轴值最小值
        xAxis.setAxisMinimum(XMin);
        //设置X轴值最大值
        xAxis.setAxisMaximum(XMax);
        //设置X轴显示值的刻度(默认: 1)
        xAxis.setGranularity(1f);
        //不绘制X轴坐标线
        xAxis.setDrawAxisLine(false);
        //是否在表内增加竖的参考线
        xAxis.setDrawGridLines(true);
        //设置参考线的样式(虚线)
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        //设置标签的显示位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //X轴显示的文字
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only x = 0 gets the axis caption; the other five label slots print nothing.
                if (value == 0) return getString(R.string.chart_time);
                else return "";
            }
        });

        // Starts with no entries; refreshLineData clears and refills it from the left side's
        // sampling points.
        ldsTHLeft = new LineDataSet(new ArrayList<Entry>(), getString(R.string.side_left));
        ldsTHLeft.setColor(getResources().getColor(R.color.blue1));
        //设置数据点圆圈的颜色
        ldsTHLeft.setCircleColor(Color.TRANSPARENT);
        //绘制曲线的线宽
        ldsTHLeft.setLineWidth(2);
        //设置十字线的宽度
        ldsTHLeft.setHighlightLineWidth(0f);
        //是否显示点击点的十字线,默认为true
        ldsTHLeft.setHighlightEnabled(true);
        //设置图表高亮的颜色
        ldsTHLeft.setHighLightColor(Color.TRANSPARENT);
        //设置字体的大小
        ldsTHLeft.setValueTextSize(12);
        //设置数据点内部圈的颜色
        ldsTHLeft.setCircleHoleColor(Color.TRANSPARENT);
        //是否填充曲线下方区域
        ldsTHLeft.setDrawFilled(true);
        ldsTHLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        //设置是否显示数据点的值(默认:true)
        ldsTHLeft.setDrawValues(false);

        //线条 右
        ldsTHRight = new LineDataSet(new ArrayList<Entry>(), getString(R.string.side_right));
        ldsTHRight.setColor(getResources().getColor(R.color.purple1));
        ldsTHRight.setCircleColor(Color.TRANSPARENT);
        ldsTHRight.setLineWidth(2);
        ldsTHRight.setHighlightLineWidth(0f);
        ldsTHRight.setHighlightEnabled(true);
        ldsTHRight.setHighLightColor(Color.TRANSPARENT);
        ldsTHRight.setValueTextSize(12);
        ldsTHRight.setCircleHoleColor(Color.TRANSPARENT);
        ldsTHRight.setDrawFilled(true);
        ldsTHRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsTHRight.setDrawValues(false);

        // Insertion order defines the data set indexes 0 = left, 1 = right, 2 = limit.
        LineData data = new LineData();
        data.addDataSet(ldsTHLeft);
        data.addDataSet(ldsTHRight);

        ldsTHLimit = createLineDataSetLimit();
        data.addDataSet(ldsTHLimit);

        lcTH.setVisibleXRange(XMin, XMax);
        lcTH.setData(data);

        // The marker is drawn for highlighted points; highlighting stays enabled on the left and
        // right sets but is off for the limit set.
        LineChartMarkView lcMarker = new LineChartMarkView(getContext());
        lcMarker.setChartView(lcTH);
        lcTH.setMarker(lcMarker);

        lcTH.setTag("");

    }

    /**
     * Builds the gray, filled limit series with highlight disabled, so taps on it select nothing;
     * it stays empty until addTHLimitEntry runs.
     */
    private LineDataSet createLineDataSetLimit() {
        LineDataSet lds = new LineDataSet(new ArrayList<Entry>(), "");
        lds.setColor(getResources().getColor(R.color.gray3));
        lds.setCircleColor(Color.TRANSPARENT);
        lds.setLineWidth(1);
        lds.setHighlightLineWidth(0f);
        lds.setHighlightEnabled(false);
        lds.setHighLightColor(Color.TRANSPARENT);
        lds.setValueTextSize(12);
        lds.setCircleHoleColor(Color.TRANSPARENT);
        lds.setDrawFilled(true);
        lds.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_limit));
        lds.setDrawValues(false);
        return lds;

    }

    // fills the limit line once with a constant value across the whole X range
    private synchronized void addTHLimitEntry() {
        // Returns if the chart has not been built yet, or if entries already exist, so repeated
        // fillView calls never add a second copy of the line.
        if(ldsTHLimit == null) return;
        if (ldsTHLimit.getEntryCount() > 0) {
            return;
        }

        float d = (float) 0.2;
        // The float 0.2 is slightly off 0.2 in binary; rounding HALF_UP to 2 places gives 0.20,
        // the Y value used for all 61 points from x = 0 to x = 60.
        d = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i < XMax + 1; i++) {
            ldsTHLimit.addEntry(new Entry(i, d));
        }
    }

    /**
     * Routes the main button. Without both Bluetooth and location service on, it opens the switch
     * screen with showBindDevice(true). Otherwise it opens the bind guide if either side is
     * unbound, device info if both sides are connected, and the monitoring guide (request code 20)
     * in any other case. The unbound test comes first, so a half-bound pair never reaches the
     * connection check.
     */
    void btn_bind() {
        if (isBluetoothEnable() && isLocServiceEnable()) {
            if (mApp.isLeftUnbind() || mApp.isRightUnbind()) {
                ActivityBindGuide_.intent(getActivity()).start();
            } else if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                ActivityDeviceInfo_.intent(getActivity()).start();
            } else {
                ActivityMonitoringGuide_.intent(getActivity()).startForResult(20);
            }
        } else {
            ActivityNewbieSwitch_.intent(this).showBindDevice(true).start();
        }
    }

    /**
     * Long press opens device info whatever the bind or connection state.
     */
    void btnBindLongClick() {
        ActivityDeviceInfo_.intent(getActivity()).start();
    }

    /**
     * Pending timer posts are removed so no page change runs after destruction, and both listeners
     * are cleared so mApp stops calling into this fragment.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.mApp.setOnBlueConnectListener(null);
        this.mApp.setOnUploadListener(null);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // The upload listener is only set here, and both are cleared in onDestroy, so each resume
        // restores them.
        this.mApp.setOnBlueConnectListener(this);
        this.mApp.setOnUploadListener(this);

        super.onResume();
        // The summary and the report are fetched independently; both end up setting
        // ll_next_test_date visibility, loadReportInfo hiding it while a report is waiting and
        // refreshBySummary showing it unless reportWaiting is set.
        loadShopInfo();
        getSummary();
        getReportInfo();
    }

    /**
     * Redraws the whole screen from mApp state: per-side state and battery, button look, panels,
     * greeting, limit line, sync time and pager. Everything is inside one try, so an exception at
     * any step skips the remaining updates and only prints the stack trace.
     */
    private void fillView() {
        try {
            refreshState(mApp.getLDeviceState(), mApp.isLeftUnbind(), tvStateL, mApp.getLDeviceStateDesc());
            refreshBattery(mApp.isLeftUnbind(), mApp.getLDeviceState(), ivBatteryL, mApp.getLDeviceInfo().getBattery());
            refreshState(mApp.getRDeviceState(), mApp.isRightUnbind(), tvStateR, mApp.getRDeviceStateDesc());
            refreshBattery(mApp.isRightUnbind(), mApp.getRDeviceState(), ivBatteryR, mApp.getRDeviceInfo().getBattery());
            // No bound device: show the bind button and the not-started panel. This test runs
            // before the connection test, so connection state does not matter until a device is
            // bound.
            if (mApp.getUserInfo().isMacEmpty()) {
                this.btn_bind.setText(R.string.bind_device);
                this.btn_bind.setBackgroundResource(R.drawable.selector_button);
                this.btn_bind.setTextColor(getResources().getColor(R.color.white1));
                this.ll_monitoring_start.setVisibility(View.GONE);
                this.ll_monitoring_unstart.setVisibility(View.VISIBLE);
                this.ll_disconnect_action.setVisibility(View.VISIBLE);
                this.rl_connected_action.setVisibility(View.GONE);
            } else {
                // Both sides connected: outlined "device info" button and the monitoring-started
                // panel; otherwise the filled button reads "start monitoring" or "monitoring
                // status" depending on whether a task is stored.
                if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                    hideConnectDialog();
                    this.btn_bind.setText(R.string.device_info);
                    this.btn_bind.setBackgroundResource(R.drawable.border_theme);
                    this.btn_bind.setTextColor(getResources().getColor(R.color.pink2));
                    this.ll_monitoring_start.setVisibility(View.VISIBLE);
                    this.ll_monitoring_unstart.setVisibility(View.GONE);
                    this.ll_disconnect_action.setVisibility(View.GONE);
                    this.rl_connected_action.setVisibility(View.VISIBLE);
                } else {
                    if (mApp.isTaskEmpty()) {
                        this.btn_bind.setText(R.string.start_monitoring);
                    } else {
                        this.btn_bind.setText(R.string.monitoring_status);
                    }
                    this.btn_bind.setBackgroundResource(R.drawable.selector_button);
                    this.btn_bind.setTextColor(getResources().getColor(R.color.white1));
                    this.ll_monitoring_start.setVisibility(View.GONE);
                    this.ll_monitoring_unstart.setVisibility(View.VISIBLE);
                    this.ll_disconnect_action.setVisibility(View.VISIBLE);
                    this.rl_connected_action.setVisibility(View.GONE);
                }
            }
            this.tvHello.setText(String.format(getString(R.string.hello_user), new Object[]{mApp.getUserInfo().getNickname()}));
            // The limit line is filled lazily here, after initLineChartTH has built ldsTHLimit.
            addTHLimitEntry();
            this.tvTHSynTimeVal.setText(mApp.getLastSynDate());
            // When the pair is not fully connected the instruction area replaces the connected
            // area, the pager returns to page 0 and an advance is scheduled 10 s later.
            if (isDeviceConnect()) {
                this.rl_disconnect.setVisibility(View.GONE);
                this.ll_connected.setVisibility(View.VISIBLE);
            } else {
                this.rl_disconnect.setVisibility(View.VISIBLE);
                this.ll_connected.setVisibility(View.GONE);
                this.vp_instruction.setCurrentItem(0);
                this.handler.postDelayed(this.timerInstruction, Interval_Timer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDeviceConnect() {
        return this.mApp.getLDeviceState() == State.CONNECTED && this.mApp.getRDeviceState() == State.CONNECTED;
    }

    /**
     * Shows "no device bound" for an unbound side, otherwise the given state string. The dot icon
     * is green only for CONNECTED and gray for every other state, unbound included.
     * setCompoundDrawables draws with the drawable's own bounds, hence the explicit 32x32 px
     * bounds; the icon is skipped when the fragment has no activity.
     */
    void refreshState(State state, boolean isUnbind, TextView tv, int stateRes) {
        try {
            if (isUnbind) {
                tv.setText(R.string.no_device_bind);
            } else {
                tv.setText(stateRes);
            }

            int imgRes = R.drawable.draw_cirle_gray;
            if (state == State.CONNECTED) {
                imgRes = R.drawable.draw_cirle_green;
            }
            if (getActivity() != null) {
                Drawable drawable = getActivity().getResources().getDrawable(imgRes);
                drawable.setBounds(0, 0, 32, 32);
                tv.setCompoundDrawables(drawable, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReportInfo() {
        // Without a token this only asks mApp for one and returns; nothing in this class retries
        // the fetch afterwards.
        if (this.mApp.getTokenObject() == null) {
            this.mApp.getToken();
            return;
        }
        // Reset before the request so a waiting flag from an earlier report does not survive;
        // loadReportInfo sets it again if the new report still has status 1.
        this.reportWaiting = false;
        JsonObject json = new JsonObject();
        long time = StringUtils.getHttpTimeMillis();
        // The signature covers the access token, the request time and json.toString() of the same
        // empty object sent as the body, so the body and the signed string must stay in step.
        String sign = MD5Utils.getSign(this.mApp.getTokenObject().getAccess_token(), time, json.toString());
        this.subscription = this.mApp.getHttpBuilder().getService().getUserCurrentReport(json, time, "/api/user/getUserCureentReport", "100001", this.mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign).compose(new RxTransformer<>()).subscribe(new RxSubscriber<Report>() {
            @Override
            public void error(Throwable e) {
                // A failed request is shown the same way as no report: every report field shows
                // the empty placeholder.
                FragMain.this.loadReportInfo(null);
            }

            @Override
            public void next(Report report) {
                FragMain.this.loadReportInfo(report);
            }
        });
    }

    /**
     * Fills start time, last sync time and valid-data text from a report, or placeholders when it
     * is null. The record times are seconds and are multiplied by 1000, so 90 becomes 90000 ms,
     * then formatted in the report's time-zone offset. The start time uses month-day order when
     * Constant.isSCLang() is true and day-month otherwise.
     */
    void loadReportInfo(Report report) {
        try {
            String minTime, synTime;

            if (report == null) {
                this.tv_monitoring_start_time.setText(R.string.syn_time_empty);
                this.tv_monitoring_syn_time.setText(R.string.syn_time_empty);
                this.tv_valid_data_value.setText(R.string.syn_time_empty);
            } else {
                int offsetInt = DateUtils.getRawOffset(report.time_zone);
                long minTimeLong = report.firstrecordtime * 1000L;
                long synTimeLong = report.lastrecordtime * 1000L;

                if (Constant.isSCLang()) {
                    minTime = DateUtils.formatMillisTime(minTimeLong, "MM-dd HH:mm", offsetInt);
                } else {
                    minTime = DateUtils.formatMillisTime(minTimeLong, "dd-MM HH:mm", offsetInt);
                }
                this.tv_monitoring_start_time.setText(minTime);

                // A last record time of 0 or less shows the placeholder instead of a formatted
                // clock time.
                if (synTimeLong > 0) {
                    synTime = DateUtils.formatMillisTime(synTimeLong, "HH:mm", offsetInt);
                    this.tv_monitoring_syn_time.setText(synTime);
                } else {
                    this.tv_monitoring_syn_time.setText(R.string.syn_time_empty);
                }

                int l = report.getAlignCount();
                int r = report.getAlignCount();
                this.tv_valid_data_value.setText(totalValidData(l, r));

                // The waiting-report state is only applied while the pair is not fully connected
                // and the report status is 1; it hides the next-test row and sets reportWaiting
                // for refreshBySummary.
                if (!(this.mApp.getLDeviceState() == State.CONNECTED && this.mApp.getRDeviceState() == State.CONNECTED)) {
                    if (report.status == 1) {
                        this.reportWaiting = true;
                        this.tv_next_test_date_value.setText(R.string.waiting_report);
                        this.ll_next_test_date.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the two per-side lines with an HTML line break and parses them as HTML, which is what
     * lets the font-color tags from getValidDataHour render in red.
     */
    private Spanned totalValidData(int left, int right) {
        String left2 = "L:" + getValidDataHour(left);
        String right2 = "R:" + getValidDataHour(right);
        return Html.fromHtml(left2 + "<br>" + right2);
    }

    // values under six hours are shown in red
    private String getValidDataHour(int minute) {
        // 400 minutes gives 6 h 40 min in plain text; 350 gives 5 h 50 min with both numbers
        // wrapped in red; 360 gives 6 h 0 min, not red. Minutes are not zero-padded, so 365 shows
        // 6 h 5 min.
        int hour = minute / 60;
        int min = minute % 60;
        String sHour, sMin;

        if (hour >= 6) {
            sHour = String.valueOf(hour);
            sMin = String.valueOf(min);
        } else {
            sHour = "<font color=#ff0000>" + hour + "</font>";
            sMin = "<font color=#ff0000>" + min + "</font>";
        }

        return sHour + getString(R.string.report_holter_time_hour) + sMin + getString(R.string.report_holter_time_minute);
    }

    /**
     * Sends the signed summary request from a new thread. A reply whose isSuccess() is false is
     * dropped without any message; an error shows the network error. Unlike the other requests
     * here, no RxTransformer is applied to this call.
     */
    private void getSummary() {
        if (this.mApp.getTokenObject() == null) {
            this.mApp.getToken();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject json = new JsonObject();
                long time = StringUtils.getHttpTimeMillis();
                String sign = MD5Utils.getSign(FragMain.this.mApp.getTokenObject().getAccess_token(), time, json.toString());
                FragMain.this.subscription = FragMain.this.mApp.getHttpBuilder().getService().getSummary(json, time, "/api/user/summary", "100001", FragMain.this.mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign).subscribe(new RxSubscriber<BaseBean<Summary>>() {
                    @Override
                    public void error(Throwable e) {
                        FragMain.this.showNetError(e);
                    }

                    @Override
                    public void next(BaseBean<Summary> summaryBaseBean) {
                        if (summaryBaseBean.isSuccess()) {
                            FragMain.this.refreshBySummary(summaryBaseBean.getData());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stores the summary and both device addresses on mApp first, because fillView, called last,
     * reads user and device state from mApp. The unread badge uses INVISIBLE rather than GONE, so
     * its layout space is kept. The null checks cover a reply that arrives before the views are
     * bound.
     */
    void refreshBySummary(Summary summary) {
        this.mApp.userSummary = summary;
        this.mApp.userInfo.setMac_l(summary.mac_l);
        this.mApp.userInfo.setMac_r(summary.mac_r);
        if (this.rlNotifyCount != null) {
            if (summary.unread_count > 0) {
                this.rlNotifyCount.setVisibility(View.VISIBLE);
                this.tvNotifyCount.setText("" + summary.unread_count);
            } else {
                this.rlNotifyCount.setVisibility(View.INVISIBLE);
            }
        }

        if (this.tv_next_test_date_value != null && this.ll_next_test_date != null) {
            this.tv_next_test_date_value.setText(summary.check_hint);
            this.ll_next_test_date.setVisibility(this.reportWaiting ? View.GONE : View.VISIBLE);
        }

        // A task id above 0 is saved. A connection is only started when both addresses are
        // non-empty and at least one side reports it can connect.
        if (summary.task != null && summary.task.id > 0) {
            this.mApp.saveTaskId("" + summary.task.id);
            if (!(TextUtils.isEmpty(this.mApp.getUserInfo().getMac_l()) || TextUtils.isEmpty(this.mApp.getUserInfo().getMac_r()))) {
                if (this.mApp.isConnectableLeft() || this.mApp.isConnectableRight()) {
                    this.mApp.connectDevice();
                }
            }
        }
        fillView();
    }


    /**
     * A missing "isLeft" extra counts as the left side. Battery and chart data are refreshed for
     * that side before the full fillView pass.
     */
    public void onSamplingChanged(Intent intent) {
        boolean isLeft = intent.getBooleanExtra("isLeft", true);
        refreshBattery(isLeft);
        List<SamplingPoint> listSamplingPoint = this.mApp.getSamplingPoints(isLeft);
        refreshLineData(listSamplingPoint, isLeft);
        fillView();
    }

    /**
     * Rebuilds one side's series from scratch: index 0 is the left set and 1 the right, by the
     * order set in initLineChartTH. Each point plots its temp divided by its humidity. lastVal and
     * vals only feed the log line; invalidate redraws the chart after all points are added.
     */
    void refreshLineData(List<SamplingPoint> lstData, boolean isLeft) {
        int index = isLeft ? 0 : 1;
        try {
            LineDataSet lds = (LineDataSet) this.lcTH.getLineData().getDataSetByIndex(index);
            lds.clear();
            float lastVal = 0;
            String vals = "";
            for (SamplingPoint samplingPoint : lstData) {
                addTHEntry(samplingPoint.temp / samplingPoint.humidity, lds);
                lastVal = lds.getEntryForIndex(lds.getEntryCount() - 1).getY();
                vals += lastVal + " ";
            }
            Log.e(TAG, "vals:" + vals);
            lcTH.invalidate();
        } catch (Exception e) {
            Log.e(TAG, "refreshLineData failed", e);
        }
    }

    // clamps the value to [0, 0.9] and appends it at the next X position
    private void addTHEntry(double value, LineDataSet lds) {
        value = Math.max(0, value);
        value = Math.min(0.9, value);
        // X is the current entry count, so points land at 0, 1, 2, … in list order; a fourth point
        // goes to x = 3.
        float pointX = lds.getValues().size();
        // Examples: 1.234 clamps to 0.9, -0.3 to 0, and 0.125 rounds HALF_UP to 0.13. A NaN passes
        // both clamps and makes new BigDecimal throw, which refreshLineData catches, leaving the
        // points added before it.
        float pointY = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        lds.addEntry(new Entry(pointX, pointY));
    }

    /**
     * Chooses the left or right views and device info for the four-argument refreshBattery; any
     * exception is swallowed.
     */
    void refreshBattery(boolean isLeft) {
        try {
            if (isLeft) {
                refreshBattery(mApp.isLeftUnbind(), mApp.getLDeviceState(), ivBatteryL, mApp.getLDeviceInfo().getBattery());
            } else {
                refreshBattery(mApp.isRightUnbind(), mApp.getRDeviceState(), ivBatteryR, mApp.getRDeviceInfo().getBattery());
            }
        } catch (Exception e) {
        }
    }

    void hideConnectDialog() {
    }

    /**
     * Same flow as onSamplingChanged, with a missing extra again meaning the left side, but it
     * refreshes the side's state text as well and leaves the chart untouched.
     */
    public void onStatusChanged(Intent intent) {
        boolean isLeft = intent.getBooleanExtra("isLeft", true);
        refreshStatus(isLeft);
        fillView();
    }

    /**
     * Updates one side's state and battery, then styles the main button from both sides using the
     * same rules as fillView's bound branch; exceptions are swallowed.
     */
    void refreshStatus(boolean isLeft) {
        try {
            if (isLeft) {
                refreshState(mApp.getLDeviceState(), mApp.isLeftUnbind(), tvStateL, mApp.getLDeviceStateDesc());
                refreshBattery(mApp.isLeftUnbind(), mApp.getLDeviceState(), ivBatteryL, mApp.getLDeviceInfo().getBattery());
            } else {
                refreshState(mApp.getRDeviceState(), mApp.isRightUnbind(), tvStateR, mApp.getRDeviceStateDesc());
                refreshBattery(mApp.isRightUnbind(), mApp.getRDeviceState(), ivBatteryR, mApp.getRDeviceInfo().getBattery());
            }
            if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
                hideConnectDialog();
                btn_bind.setText(R.string.device_info);
                btn_bind.setBackgroundResource(R.drawable.border_theme);
                btn_bind.setTextColor(getResources().getColor(R.color.pink2));
            } else {
                if (mApp.isTaskEmpty()) {
                    btn_bind.setText(R.string.start_monitoring);
                } else {
                    btn_bind.setText(R.string.monitoring_status);
                }
                btn_bind.setBackgroundResource(R.drawable.selector_button);
                btn_bind.setTextColor(getResources().getColor(R.color.white1));
            }
        } catch (Exception e) {
        }
    }

    void ivNotify() {
        ActivityNotifyList_.intent(this).start();
    }

    void onNextTestDateClick() {
        // Without a token this only requests one and returns, so the first tap can show nothing.
        if (this.mApp.getTokenObject() == null) {
            this.mApp.getToken();
            return;
        }
        JsonObject json = new JsonObject();
        // The id "277" is sent both in the signed body and as a separate argument to getInfo.
        json.addProperty("id", "277");

        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(this.mApp.getTokenObject().getAccess_token(), time, json.toString());
        this.subscription = this.mApp.getHttpBuilder().getService().getInfo(json, time, "/api/publics/info", "100001", this.mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign, "277").compose(new RxTransformer<>()).subscribe(new RxSubscriber<AboutDevice>() {
            @Override
            public void error(Throwable e) {
                FragMain.this.showNetError(e);
                // After an error the dialog call receives null, so only the network error appears.
                FragMain.this.showNextTestDateHintDialog(null);
            }

            @Override
            public void next(AboutDevice aboutDevice) {
                FragMain.this.showNextTestDateHintDialog(aboutDevice);
            }
        });
    }

    /**
     * The note dialog appears only for a reply with a non-empty title; its remark becomes the body
     * text.
     */
    void showNextTestDateHintDialog(AboutDevice promotion) {
        if (promotion != null && !TextUtils.isEmpty(promotion.title)) {
            showNoteDialog(promotion.title, promotion.remark, getString(R.string.understand));
        }
    }

    void btn_phrs() {
        ActivityPHRS_.intent(this).start();
    }

    void btn_phrsLongClick() {
        // The PHRS button's long press and the end-monitoring button's short press both open the
        // end screen with request code 40; the end button's long press opens PHRS.
        ActivityMonitoringEnd_.intent(getActivity()).startForResult(40);
    }

    void btn_monitoring_end() {
        ActivityMonitoringEnd_.intent(getActivity()).startForResult(40);
    }

    //PHRS
    void btn_monitoring_endLongClick() {
        ActivityPHRS_.intent(this).start();
    }

    void ivBatteryL() {
        // The battery toast only appears for a connected side; otherwise the disconnect hint is
        // shown.
        if (mApp.getLDeviceState() == State.CONNECTED) {
            showToast("Left Device Battery：" + mApp.getLDeviceInfo().getBattery());
        } else {
            showToast(R.string.device_disconnect_hint1);
        }
    }

    void ivBatteryR() {
        if (mApp.getRDeviceState() == State.CONNECTED) {
            showToast("Right Device Battery：" + mApp.getRDeviceInfo().getBattery());
        } else {
            showToast(R.string.device_disconnect_hint1);
        }
    }

    /**
     * Time in milliseconds of the last report reload triggered by an upload; 0 means none has
     * happened yet.
     */
    long latestUploadTime = 0;

    /**
     * True while the latest report has status 1 and the next-test row is hidden for it.
     */
    boolean reportWaiting = false;

    @Override
    public void onUploading() {
        // Upload callbacks can arrive before the views are bound, hence the null check.
        if (this.tvTHSynTimeVal == null) {
            return;
        }
        this.tvTHSynTimeVal.setText((int) R.string.synchronizing);
    }

    @Override
    public void onUploaded() {
        if (this.tvTHSynTimeVal == null) {
            return;
        }
        this.tvTHSynTimeVal.setText(mApp.getLastSynDate());

        // reload the report at most once every 30 seconds
        if (latestUploadTime == 0 || (latestUploadTime + 30000L) < System.currentTimeMillis()) {
            latestUploadTime = System.currentTimeMillis();
            getReportInfo();
        }
    }

    void iv_emall() {
        // The page title is the shop name with the brand suffix string; the page address comes
        // from the shop's stored address.
        String enterprise = mApp.shopInfo.shop_name + getString(R.string.title_eshop_brand);
        String emallUrl = mApp.shopInfo.shop_address;
        ActivityEMall_.intent(this).name(enterprise).url(emallUrl).start();
    }

    /**
     * Asks for the first page of coupons. An empty or missing list opens the mall page at the shop
     * address; a non-empty list opens the shop screen. An invalid token ends the call before any
     * request.
     */
    void getCouponList() {
        if (isInvalidToken()) {
            return;
        } //no token

        JsonObject json = new JsonObject();
        json.addProperty("p", 1);

        long time = StringUtils.getHttpTimeMillis();
        String sign = MD5Utils.getSign(mApp.getTokenObject().getAccess_token(), time, json.toString());
        subscription = mApp.getHttpBuilder().getService().getPromotions(json, time, "/api/coupon/couponList", "100001",
                mApp.getTokenObject().getAccess_token(), "1.0", Constant.Lang, sign).compose(new RxTransformer<>()).subscribe(new RxSubscriber<PromotionPage>() {
            @Override
            public void error(Throwable e) {
                FragMain.this.showNetError(e);
            }

            @Override
            public void next(PromotionPage promotionPage) {
                if (promotionPage == null || promotionPage.data == null || promotionPage.data.isEmpty()) {
                    String enterprise = mApp.getEShopName();
                    String address = mApp.shopInfo.shop_address;
                    ActivityEMall_.intent(FragMain.this.getContext()).name(enterprise).url(address).start();
                } else {
                    ActivityEShop_.intent(FragMain.this.getContext()).start();
                }
            }
        });
    }

    void rl_user_account() {
        ActivityUserAccount_.intent(this).start();
    }

    void iv_ent_video() {
        // The web page opens the video address stored with the shop info.
        ActivityWebIntroduce_.intent(this).url(mApp.shopInfo.video_address).start();
    }

    void iv_ent_values() {
        ActivitySystemInfo_.intent(this).titleId(R.string.title_ent_values).type("ent_value").start();
    }

    void rl_about_device() {
        ActivityAboutDevice_.intent(this).start();
    }

    void rl_pro_help() {
        ActivityProHelp_.intent(this).start();
    }

    @Override
    public void onBlueStartConnect() {
    }

    @Override
    public void onBlueStopConnect() {
    }
}
