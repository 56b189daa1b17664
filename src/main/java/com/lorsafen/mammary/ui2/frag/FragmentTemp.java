/*
 * Shows a device page with two layouts: three line charts when the left and right devices both
 * report connected, and otherwise a six-page instruction pager with a connect button. Each chart
 * holds three data sets in a fixed order: left at index 0, right at 1 and a flat limit line at 2.
 * refreshLineData finds the series by that order when onSamplingChanged rebuilds one side from the
 * application's sampling points. fillView runs on every resume and after each sample change; it
 * fills the limit lines, writes the last sync time and swaps the layouts. One Handler drives the
 * pager's ten-second auto-advance; touches, page selection and onPause clear its queue.
 */
package com.lorsafen.mammary.ui2.frag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.adapter.AdapterFragmentDevice;
import com.lorsafen.mammary.bean.SamplingPoint;
import com.lorsafen.mammary.interfaces.OnUploadHistoryHistory;
import com.lorsafen.mammary.ui2.ActivityBindGuide_;
import com.lorsafen.mammary.ui2.ActivityChartEnvTemp_;
import com.lorsafen.mammary.ui2.ActivityChartHumidity_;
import com.lorsafen.mammary.ui2.ActivityChartTemp_;
import com.lorsafen.mammary.ui2.ActivityDeviceInfo_;
import com.lorsafen.mammary.ui2.ActivityMonitoringGuide_;
import com.lorsafen.mammary.ui2.ActivityNewbieSwitch_;
import com.lorsafen.mammary.widget.LineChartMarkView;
import com.renmenia.bluetooth.enums.State;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.ui2_frag_device_temp)
public class FragmentTemp extends BaseFragment implements OnUploadHistoryHistory, RadioGroup.OnCheckedChangeListener {

    /**
     * The three charts share one X range, XMin to XMax. Each has a left series, a right series and
     * a limit line, built by the matching initLineChart* method.
     */
    @ViewById
    LineChart lcTemp, lcEnvTemp,lcHumidity;
    @ViewById
    ImageView ivHeaderLogo;
    @ViewById
    ViewPager2 vpInstruction;
    @ViewById
    RadioGroup rgInstruction;
    @ViewById
    ScrollView svConnected;
    @ViewById
    RelativeLayout rlDisconnect;
    @ViewById
    TextView tvInstructionHint,tvTempSynTimeVal,tvEnvTempSynTimeVal,tvHumiditySynTimeVal,tvDisconnectHint1;

    /**
     * initObj must run first, because the pager callbacks and fillView post to handler.
     * initLineChart creates the limit data sets that fillView later fills with points.
     */
    @AfterViews
    void onAfterViews() {
        initObj();
        initLineChart();
        initView();
        initInstruction();

        initData();
    }

    /**
     * Each trio holds the data sets of one chart in the order they are added to it: left, right,
     * limit. Only the limit references are read again, by the add*LimitEntry guards.
     * refreshLineData reaches the side series by index instead.
     */
    LineDataSet ldsTempLeft = null, ldsTempRight = null, ldsTempLimit = null;
    LineDataSet ldsEnvTempLeft = null, ldsEnvTempRight = null, ldsEnvTempLimit = null;
    LineDataSet ldsHumidityLeft = null, ldsHumidityRight = null, ldsHumidityLimit = null;


    /**
     * 10 * 1000 ms, so the pager waits 10 seconds before each automatic page change.
     */
    final long Interval_Timer = 10 * 1000L;
    Handler handler;

    /**
     * setLabelCount is called with force set to true, so labels are spaced evenly. On the 28 to 37
     * temperature axis, ten labels land on each whole degree. Six X labels over 0 to 60 land every
     * 12 units: 0, 12, 24, 36, 48, 60.
     */
    final int YLabelCount = 10;
    final int XLabelCount = 6;
    final int XLabelPoint = 12;
    final int XMin = 0;
    final int XMax = 60;

    /**
     * Created from onAfterViews on the main thread, so posted runnables run on the main thread and
     * may touch views.
     */
    private void initObj() {
        handler = new Handler();
    }

    AdapterFragmentDevice adapter;

    /**
     * The six drawables match the six radio buttons by position. The count 6 is also hard-coded in
     * timerInstruction's modulus, onPageSelected and onCheckedChanged, so adding a page means
     * changing all four.
     */
    private void initInstruction() {
        rgInstruction.setOnCheckedChangeListener(this);
        List<Integer> drawables = new ArrayList<>();
        drawables.add(R.drawable.instruction_1);
        drawables.add(R.drawable.instruction_2);
        drawables.add(R.drawable.instruction_step3);
        drawables.add(R.drawable.instruction_step4);
        drawables.add(R.drawable.instruction_step5);
        drawables.add(R.drawable.instruction_step6);

        adapter = new AdapterFragmentDevice(getContext(), drawables);
        // A finger on a page item clears every pending post, so auto-advance never moves the page
        // under the finger. Lifting the finger schedules the next advance 10 seconds later.
        adapter.setOnTouch(new AdapterFragmentDevice.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("itemView", "onTouch down");
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("itemView", "onTouch up");
                        handler.postDelayed(timerInstruction, Interval_Timer);
                        break;
                }
            }
        });
        vpInstruction.setAdapter(adapter);
        vpInstruction.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Any page change, manual or automatic, first clears the queue. The radio button for
            // that position is then checked. Checking it calls onCheckedChanged, which finds the
            // pager already on that page and only updates the hint text.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.i("onPageSelected", "position: " + position);
                handler.removeCallbacksAndMessages(null);
                if (position == 0 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep1) {
                    rgInstruction.check(R.id.rbInstructionStep1);
                } else if (position == 1 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep2) {
                    rgInstruction.check(R.id.rbInstructionStep2);
                } else if (position == 2 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep3) {
                    rgInstruction.check(R.id.rbInstructionStep3);
                } else if (position == 3 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep4) {
                    rgInstruction.check(R.id.rbInstructionStep4);
                } else if (position == 4 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep5) {
                    rgInstruction.check(R.id.rbInstructionStep5);
                } else if (position == 5 && rgInstruction.getCheckedRadioButtonId() != R.id.rbInstructionStep6) {
                    rgInstruction.check(R.id.rbInstructionStep6);
                }
            }

            // Only SCROLL_STATE_IDLE posts the next advance, which keeps the cycle going. The
            // timer calls setCurrentItem, onPageSelected clears the queue, and once the scroll
            // settles, IDLE posts a new advance 10 seconds later.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.i("onPageStateChanged", "state: " + state);
                switch (state) {
                    case ViewPager2.SCROLL_STATE_IDLE:
                        handler.postDelayed(timerInstruction, Interval_Timer);
                        break;
                    case ViewPager2.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager2.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    /**
     * Advances one page and wraps after the last. With the current item at 5, (5 + 1) % 6 gives 0,
     * the first page. Exceptions are swallowed, so a run after the pager's view is gone does
     * nothing.
     */
    Runnable timerInstruction = new Runnable() {
        @Override
        public void run() {
            try {
                int newPosition = (vpInstruction.getCurrentItem() + 1) % 6;
                vpInstruction.setCurrentItem(newPosition);
            } catch (Exception e) {

            }
        }
    };

    /**
     * A long press on the pager only logs; it does not change the page or the timer.
     */
    @LongClick(R.id.vpInstruction)
    void onInstructionLongClick() {
        Log.e(TAG, "vpInstruction LongClick");
    }

    /**
     * Same pause-and-resume rule as the adapter's item listener, applied to touches that reach the
     * pager view itself.
     */
    @Touch(R.id.vpInstruction)
    void onInstructionTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("onInstructionTouch", "down");
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_UP:
                Log.e("onInstructionTouch", "up");
                handler.postDelayed(timerInstruction, Interval_Timer);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The current-page guard ends the loop between pager and radio group. When a swipe checks
        // the button, the pager is already on that page and is not moved again. The hint text
        // follows every selection.
        if (checkedId == R.id.rbInstructionStep1) {
            if (vpInstruction.getCurrentItem() != 0) vpInstruction.setCurrentItem(0);
            tvInstructionHint.setText(R.string.device_instruction_step1);
        } else if (checkedId == R.id.rbInstructionStep2) {
            if (vpInstruction.getCurrentItem() != 1) vpInstruction.setCurrentItem(1);
            tvInstructionHint.setText(R.string.device_instruction_step2);
        } else if (checkedId == R.id.rbInstructionStep3) {
            if (vpInstruction.getCurrentItem() != 2) vpInstruction.setCurrentItem(2);
            tvInstructionHint.setText(R.string.device_instruction_step3);
        } else if (checkedId == R.id.rbInstructionStep4) {
            if (vpInstruction.getCurrentItem() != 3) vpInstruction.setCurrentItem(3);
            tvInstructionHint.setText(R.string.device_instruction_step4);
        } else if (checkedId == R.id.rbInstructionStep5) {
            if (vpInstruction.getCurrentItem() != 4) vpInstruction.setCurrentItem(4);
            tvInstructionHint.setText(R.string.device_instruction_step5);
        } else if (checkedId == R.id.rbInstructionStep6) {
            if (vpInstruction.getCurrentItem() != 5) vpInstruction.setCurrentItem(5);
            tvInstructionHint.setText(R.string.device_instruction_step6);
        }
    }

    private void initData() {
    }

    private void initView() {

        loadHeaderLogo(ivHeaderLogo);
    }


    private void initLineChart() {
        initLineChartTemp();
        initLineChartEnvTemp();
        initLineChartHumidity();
    }

    /**
     * Each rotate icon opens the full-screen activity for its chart. No data is passed in the
     * intent.
     */
    @Click
    void ivTempRotate() {
        ActivityChartTemp_.intent(getContext()).start();
    }

    @Click
    void ivEnvTempRotate() {
        ActivityChartEnvTemp_.intent(getContext()).start();
    }

    @Click
    void ivHumidityRotate() {
        ActivityChartHumidity_.intent(getContext()).start();
    }


    /**
     * Checks run in this order. If Bluetooth or location is off, the switch screen opens with
     * showBindDevice set. Otherwise, if either side is unbound, the bind guide opens. If both
     * sides are connected, device info opens. Anything left, such as both sides bound but one not
     * connected, opens the monitoring guide for a result with request code 20.
     */
    @Click
    void btnToConnect() {
        if (!isBluetoothEnable() || !isLocServiceEnable()) {
            ActivityNewbieSwitch_.intent(this).showBindDevice(true).start();
        } else if (mApp.isLeftUnbind() || mApp.isRightUnbind()) {
            ActivityBindGuide_.intent(getActivity()).start();
        } else if (mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED) {
            ActivityDeviceInfo_.intent(getActivity()).start();
        } else {
            ActivityMonitoringGuide_.intent(getActivity()).startForResult(20);
        }
    }

    /**
     * fillView runs before super.onResume, so the layout and sync text are current when the page
     * shows. Registering this fragment as the upload listener routes onUploading and onUploaded
     * here while it is resumed.
     */
    @Override
    public void onResume() {
        fillView();
        super.onResume();
        mApp.setOnUploadListener(this);
    }

    /**
     * Clears every pending post on handler, including the auto-advance, so a paused page never
     * changes. On the next resume, fillView posts a new advance if the devices are still
     * disconnected.
     */
    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Everything runs inside one try block. An exception in an early step silently skips the later
     * steps, such as the layout switch.
     */
    void fillView() {
        try {
            addTempLimitEntry();
            addEnvTempLimitEntry();
            addHumidityLimitEntry();
            tvTempSynTimeVal.setText(mApp.getLastSynDate());
            tvEnvTempSynTimeVal.setText(mApp.getLastSynDate());
            tvHumiditySynTimeVal.setText(mApp.getLastSynDate());
            if (isDeviceConnect()){
                rlDisconnect.setVisibility(View.GONE);
                svConnected.setVisibility(View.VISIBLE);
            }else {
                boolean wasConnected = rlDisconnect.getVisibility() != View.VISIBLE;
                rlDisconnect.setVisibility(View.VISIBLE);
                svConnected.setVisibility(View.GONE);
                // On switching to the disconnected layout, the guide restarts at the first page;
                // the auto-advance timer is started.
                if (wasConnected) vpInstruction.setCurrentItem(0);
                handler.postDelayed(timerInstruction, Interval_Timer);
                tvDisconnectHint1.setText(getString(R.string.device_disconnect_hint1));
            }
        } catch (Exception ignore) {

        }
    }


    /**
     * Both sides must be CONNECTED. One connected side alone still shows the disconnected layout.
     */
    private boolean isDeviceConnect(){
        return mApp.getLDeviceState() == State.CONNECTED && mApp.getRDeviceState() == State.CONNECTED;
    }

    /**
     * Touch is enabled, but drag, scaling, zoom and per-drag highlight are all off, so a tap can
     * only highlight a point for the marker view. The data sets use highlight line width 0 and
     * colour 0, which hides the crosshair and leaves just the marker.
     */
    private void initLineChartTemp() {
        Description description = new Description();
        description.setText(getString(R.string.chart_line_temp_limit));
        description.setTextColor(getResources().getColor(R.color.pink3));
        description.setYOffset(24f);
        description.setXOffset(5f);
        lcTemp.setDescription(description);
        lcTemp.setBackgroundColor(Color.WHITE);
        lcTemp.setDrawGridBackground(false);
        lcTemp.setDrawBorders(false);
        lcTemp.setBorderColor(Color.WHITE);
        lcTemp.setBorderWidth(0f);
        lcTemp.setTouchEnabled(true);
        lcTemp.setDragEnabled(false);
        lcTemp.setScaleEnabled(false);
        lcTemp.setScaleXEnabled(false);
        lcTemp.setScaleYEnabled(false);
        lcTemp.setPinchZoom(false);
        lcTemp.setDoubleTapToZoomEnabled(false);
        lcTemp.setHighlightPerDragEnabled(false);
        lcTemp.setDragDecelerationEnabled(false);
        lcTemp.getLegend().setEnabled(false);
        // The right axis is disabled, so only the left axis draws labels and grid lines.
        YAxis leftAxisR = lcTemp.getAxisRight();
        leftAxisR.setAxisMinimum(0f);
        leftAxisR.setDrawGridLines(false);
        leftAxisR.setEnabled(false);
        YAxis leftAxisL = lcTemp.getAxisLeft();
        leftAxisL.setLabelCount(YLabelCount, true);
        leftAxisL.setDrawLabels(true);
        leftAxisL.setAxisMinimum(28f);
        leftAxisL.setAxisMaximum(37f);
        leftAxisL.setDrawAxisLine(true);
        leftAxisL.setAxisLineWidth(1.5f);
        leftAxisL.setDrawGridLines(true);
        leftAxisL.enableGridDashedLine(10f, 10f, 0);
        // The labels fall at 28, 29 … 37. 37 shows the chart_temp string as an axis title, 28 is
        // left blank, and the rest print as a whole degree, for example 33.0 becomes "33°".
        leftAxisL.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 37) {
                    return getString(R.string.chart_temp);
                }
                if (value == 28) {
                    return "";
                }
                return (int) value + "°";
            }
        });
        XAxis bottomAxis = lcTemp.getXAxis();
        bottomAxis.setLabelCount(XLabelCount, true);
        bottomAxis.setDrawLabels(true);
        bottomAxis.setAxisMinimum(XMin);
        bottomAxis.setAxisMaximum(XMax);
        bottomAxis.setGranularity(1f);
        bottomAxis.setDrawAxisLine(false);
        bottomAxis.setDrawGridLines(true);
        bottomAxis.enableGridDashedLine(10, 10, 0);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Of the six X labels, only the one at 0 gets text, the chart_time string. The grid lines
        // at 12, 24, 36, 48 and 60 stay unlabeled.
        bottomAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) {
                    return getString(R.string.chart_time);
                }
                return "";
            }
        });

        // The side series start empty; refreshLineData fills them. The fill drawable paints the
        // area under each line.
        ldsTempLeft = new LineDataSet(new ArrayList<>(), getString(R.string.side_left));
        ldsTempLeft.setColor(getResources().getColor(R.color.blue1));
        ldsTempLeft.setCircleColor(0);
        ldsTempLeft.setLineWidth(2f);
        ldsTempLeft.setHighlightLineWidth(0f);
        ldsTempLeft.setHighlightEnabled(true);
        ldsTempLeft.setHighLightColor(0);
        ldsTempLeft.setValueTextSize(12f);
        ldsTempLeft.setCircleHoleColor(0);
        ldsTempLeft.setDrawFilled(true);
        ldsTempLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsTempLeft.setDrawValues(false);

        ldsTempRight = new LineDataSet(new ArrayList<>(), getString(R.string.side_right));
        ldsTempRight.setColor(getResources().getColor(R.color.purple1));
        ldsTempRight.setCircleColor(0);
        ldsTempRight.setLineWidth(2f);
        ldsTempRight.setHighlightLineWidth(0f);
        ldsTempRight.setHighlightEnabled(true);
        ldsTempRight.setHighLightColor(0);
        ldsTempRight.setValueTextSize(12f);
        ldsTempRight.setCircleHoleColor(0);
        ldsTempRight.setDrawFilled(true);
        ldsTempRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsTempRight.setDrawValues(false);

        // The order of addDataSet fixes the indices refreshLineData uses: left 0, right 1, limit
        // 2.
        LineData lineData = new LineData();
        lineData.addDataSet(ldsTempLeft);
        lineData.addDataSet(ldsTempRight);
        ldsTempLimit = createLineDataSetLimit();
        lineData.addDataSet(ldsTempLimit);

        // The visible X range is set to the whole 0 to 60 axis, so the full range fits on screen.
        lcTemp.setVisibleXRange(0, XMax);
        lcTemp.setData(lineData);
        LineChartMarkView markView = new LineChartMarkView(getContext());
        markView.setChartView(lcTemp);
        lcTemp.setMarker(markView);
        // The chart's tag holds a unit string. The humidity chart uses a different unit string.
        lcTemp.setTag(getString(R.string.chart_unit_temp));
    }

    /**
     * Same setup as the temperature chart with the same 28 to 37 axis. Only the description text
     * and the Y-axis formatter differ.
     */
    private void initLineChartEnvTemp() {
        Description description = new Description();
        description.setText(getString(R.string.chart_line_rhythm_limit));
        description.setTextColor(getResources().getColor(R.color.pink3));
        description.setYOffset(24f);
        description.setXOffset(5f);
        lcEnvTemp.setDescription(description);
        lcEnvTemp.setBackgroundColor(Color.WHITE);
        lcEnvTemp.setDrawGridBackground(false);
        lcEnvTemp.setDrawBorders(false);
        lcEnvTemp.setBorderColor(Color.WHITE);
        lcEnvTemp.setBorderWidth(0f);
        lcEnvTemp.setTouchEnabled(true);
        lcEnvTemp.setDragEnabled(false);
        lcEnvTemp.setScaleEnabled(false);
        lcEnvTemp.setScaleXEnabled(false);
        lcEnvTemp.setScaleYEnabled(false);
        lcEnvTemp.setPinchZoom(false);
        lcEnvTemp.setDoubleTapToZoomEnabled(false);
        lcEnvTemp.setHighlightPerDragEnabled(false);
        lcEnvTemp.setDragDecelerationEnabled(false);
        lcEnvTemp.getLegend().setEnabled(false);
        YAxis leftAxisR = lcEnvTemp.getAxisRight();
        leftAxisR.setAxisMinimum(0f);
        leftAxisR.setDrawGridLines(false);
        leftAxisR.setEnabled(false);
        YAxis leftAxisL = lcEnvTemp.getAxisLeft();
        leftAxisL.setLabelCount(YLabelCount, true);
        leftAxisL.setDrawLabels(true);
        leftAxisL.setAxisMinimum(28f);
        leftAxisL.setAxisMaximum(37f);
        leftAxisL.setDrawAxisLine(true);
        leftAxisL.setAxisLineWidth(1.5f);
        leftAxisL.setDrawGridLines(true);
        leftAxisL.enableGridDashedLine(10f, 10f, 0);
        // Only the top label at 37 gets text. Every other Y label, including 28, is blank.
        leftAxisL.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 37) {
                    return getString(R.string.chart_rhythm);
                }
                return "";
            }
        });
        XAxis bottomAxis = lcEnvTemp.getXAxis();
        bottomAxis.setLabelCount(XLabelCount, true);
        bottomAxis.setDrawLabels(true);
        bottomAxis.setAxisMinimum(XMin);
        bottomAxis.setAxisMaximum(XMax);
        bottomAxis.setGranularity(1f);
        bottomAxis.setDrawAxisLine(false);
        bottomAxis.setDrawGridLines(true);
        bottomAxis.enableGridDashedLine(10, 10, 0);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0) {
                    return getString(R.string.chart_time);
                }
                return "";
            }
        });

        ldsEnvTempLeft = new LineDataSet(new ArrayList<>(), getString(R.string.side_left));
        ldsEnvTempLeft.setColor(getResources().getColor(R.color.blue1));
        ldsEnvTempLeft.setCircleColor(0);
        ldsEnvTempLeft.setLineWidth(2f);
        ldsEnvTempLeft.setHighlightLineWidth(0f);
        ldsEnvTempLeft.setHighlightEnabled(true);
        ldsEnvTempLeft.setHighLightColor(0);
        ldsEnvTempLeft.setValueTextSize(12f);
        ldsEnvTempLeft.setCircleHoleColor(0);
        ldsEnvTempLeft.setDrawFilled(true);
        ldsEnvTempLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsEnvTempLeft.setDrawValues(false);

        ldsEnvTempRight = new LineDataSet(new ArrayList<>(), getString(R.string.side_right));
        ldsEnvTempRight.setColor(getResources().getColor(R.color.purple1));
        ldsEnvTempRight.setCircleColor(0);
        ldsEnvTempRight.setLineWidth(2f);
        ldsEnvTempRight.setHighlightLineWidth(0f);
        ldsEnvTempRight.setHighlightEnabled(true);
        ldsEnvTempRight.setHighLightColor(0);
        ldsEnvTempRight.setValueTextSize(12f);
        ldsEnvTempRight.setCircleHoleColor(0);
        ldsEnvTempRight.setDrawFilled(true);
        ldsEnvTempRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsEnvTempRight.setDrawValues(false);

        LineData lineData = new LineData();
        lineData.addDataSet(ldsEnvTempLeft);
        lineData.addDataSet(ldsEnvTempRight);
        ldsEnvTempLimit = createLineDataSetLimit();
        lineData.addDataSet(ldsEnvTempLimit);

        lcEnvTemp.setVisibleXRange(0, XMax);
        lcEnvTemp.setData(lineData);
        LineChartMarkView markView = new LineChartMarkView(getContext());
        markView.setChartView(lcEnvTemp);
        lcEnvTemp.setMarker(markView);
        lcEnvTemp.setTag(getString(R.string.chart_unit_temp));
    }

    private void initLineChartHumidity() {
        Description description = new Description();
        description.setText(getString(R.string.chart_line_humidity_limit));
        description.setTextColor(getResources().getColor(R.color.pink3));
        description.setYOffset(24f);
        description.setXOffset(5f);
        lcHumidity.setDescription(description);
        lcHumidity.setBackgroundColor(Color.WHITE);
        lcHumidity.setDrawGridBackground(false);
        lcHumidity.setDrawBorders(false);
        lcHumidity.setBorderColor(Color.WHITE);
        lcHumidity.setBorderWidth(0f);
        lcHumidity.setTouchEnabled(true);
        lcHumidity.setDragEnabled(false);
        lcHumidity.setScaleEnabled(false);
        lcHumidity.setScaleXEnabled(false);
        lcHumidity.setScaleYEnabled(false);
        lcHumidity.setPinchZoom(false);
        lcHumidity.setDoubleTapToZoomEnabled(false);
        lcHumidity.setHighlightPerDragEnabled(false);
        lcHumidity.setDragDecelerationEnabled(false);
        lcHumidity.getLegend().setEnabled(false);
        // The humidity range is 38 to 92. The disabled right axis gets the same bounds as the left
        // one.
        YAxis leftAxisR = lcHumidity.getAxisRight();
        leftAxisR.setAxisMaximum(92f);
        leftAxisR.setAxisMinimum(38f);
        leftAxisR.setDrawGridLines(false);
        leftAxisR.setEnabled(false);
        YAxis leftAxisL = lcHumidity.getAxisLeft();
        leftAxisL.setLabelCount(YLabelCount, true);
        leftAxisL.setDrawLabels(true);
        leftAxisL.setAxisMaximum(92f);
        leftAxisL.setAxisMinimum(38f);
        leftAxisL.setDrawAxisLine(true);
        leftAxisL.setAxisLineWidth(1.5f);
        leftAxisL.setDrawGridLines(true);
        leftAxisL.enableGridDashedLine(10f, 10f, 0);
        // Ten forced labels over 38 to 92 are spaced (92 − 38) / 9 = 6 apart: 38, 44, … 92. Only
        // 92 shows the chart_humidity string.
        leftAxisL.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 92) {
                    return getString(R.string.chart_humidity);
                }
                return "";
            }
        });
        XAxis bottomAxis = lcHumidity.getXAxis();
        bottomAxis.setLabelCount(XLabelCount, true);
        bottomAxis.setDrawLabels(true);
        bottomAxis.setAxisMinimum(XMin);
        bottomAxis.setAxisMaximum(XMax);
        bottomAxis.setGranularity(1f);
        bottomAxis.setDrawAxisLine(false);
        bottomAxis.setDrawGridLines(true);
        bottomAxis.enableGridDashedLine(10, 10, 0);
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        bottomAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Rounding before the compare lets a label value that lands slightly off 0 still
                // get the time title.
                if (Math.round(value) == 0) {
                    return getString(R.string.chart_time);
                }
                return "";
            }
        });

        ldsHumidityLeft = new LineDataSet(new ArrayList<>(), getString(R.string.side_left));
        ldsHumidityLeft.setColor(getResources().getColor(R.color.blue1));
        ldsHumidityLeft.setCircleColor(0);
        ldsHumidityLeft.setLineWidth(2f);
        ldsHumidityLeft.setHighlightLineWidth(0f);
        ldsHumidityLeft.setHighlightEnabled(true);
        ldsHumidityLeft.setHighLightColor(0);
        ldsHumidityLeft.setValueTextSize(12f);
        ldsHumidityLeft.setCircleHoleColor(0);
        ldsHumidityLeft.setDrawFilled(true);
        ldsHumidityLeft.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_left));
        ldsHumidityLeft.setDrawValues(false);

        ldsHumidityRight = new LineDataSet(new ArrayList<>(), getString(R.string.side_right));
        ldsHumidityRight.setColor(getResources().getColor(R.color.purple1));
        ldsHumidityRight.setCircleColor(0);
        ldsHumidityRight.setLineWidth(2f);
        ldsHumidityRight.setHighlightLineWidth(0f);
        ldsHumidityRight.setHighlightEnabled(true);
        ldsHumidityRight.setHighLightColor(0);
        ldsHumidityRight.setValueTextSize(12f);
        ldsHumidityRight.setCircleHoleColor(0);
        ldsHumidityRight.setDrawFilled(true);
        ldsHumidityRight.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_right));
        ldsHumidityRight.setDrawValues(false);

        LineData lineData = new LineData();
        lineData.addDataSet(ldsHumidityLeft);
        lineData.addDataSet(ldsHumidityRight);
        ldsHumidityLimit = createLineDataSetLimit();
        lineData.addDataSet(ldsHumidityLimit);

        lcHumidity.setVisibleXRange(0, XMax);
        lcHumidity.setData(lineData);
        LineChartMarkView markView = new LineChartMarkView(getContext());
        markView.setChartView(lcHumidity);
        lcHumidity.setMarker(markView);
        lcHumidity.setTag(getString(R.string.chart_unit_humidity));
    }

    /**
     * Builds a thin gray line with a fill drawable. Highlighting is disabled, so taps never select
     * the limit line. The set starts empty and is filled once by the add*LimitEntry methods.
     */
    private LineDataSet createLineDataSetLimit() {
        LineDataSet lineDataSet = new LineDataSet(new ArrayList<>(), "");
        lineDataSet.setColor(getResources().getColor(R.color.gray3));
        lineDataSet.setCircleColor(0);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setHighlightLineWidth(0f);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setHighLightColor(0);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setCircleHoleColor(0);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(getResources().getDrawable(R.drawable.chart_line_limit));
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    /**
     * Adds 61 points, x = 0 to 60, all at y = 30, giving a flat line across the axis. The guard
     * skips the work when the set is null, before initLineChart has run, or already has points, so
     * repeated fillView calls never duplicate it.
     */
    private synchronized void addTempLimitEntry() {
        if (ldsTempLimit == null || ldsTempLimit.getEntryCount() > 0) {
            return;
        }
        // new BigDecimal(30) at scale 2 is 30.00, so y becomes 30.0f.
        BigDecimal bigDecimal = new BigDecimal(30);
        float y = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i <= XMax; i++) {
            ldsTempLimit.addEntry(new Entry(i, y));
        }
    }

    /**
     * Same flat line at y = 30 for the second temperature-scaled chart, with the same null and
     * already-filled guard.
     */
    private synchronized void addEnvTempLimitEntry() {
        if (ldsEnvTempLimit == null || ldsEnvTempLimit.getEntryCount() > 0) {
            return;
        }
        BigDecimal bigDecimal = new BigDecimal(30);
        float y = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i <= XMax; i++) {
            ldsEnvTempLimit.addEntry(new Entry(i, y));
        }
    }

    /**
     * Flat humidity line at y = 50, inside the 38 to 92 axis, across x = 0 to 60, filled only
     * once.
     */
    private synchronized void addHumidityLimitEntry() {
        if (ldsHumidityLimit == null || ldsHumidityLimit.getEntryCount() > 0) {
            return;
        }
        BigDecimal bigDecimal = new BigDecimal(50);
        float y = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        for (int i = 0; i <= XMax; i++) {
            ldsHumidityLimit.addEntry(new Entry(i, y));
        }
    }


    /**
     * Called through the upload listener registered in onResume. All three sync labels show the
     * synchronizing text until onUploaded replaces it.
     */
    @Override
    public void onUploading() {
        try {
            tvTempSynTimeVal.setText(R.string.synchronizing);
            tvEnvTempSynTimeVal.setText(R.string.synchronizing);
            tvHumiditySynTimeVal.setText(R.string.synchronizing);
        } catch (Exception e) {

        }
    }

    /**
     * Writes the same last-sync date from mApp into all three labels. Exceptions, for example from
     * views that are not bound, are swallowed.
     */
    @Override
    public void onUploaded() {
        try {
            tvTempSynTimeVal.setText(mApp.getLastSynDate());
            tvEnvTempSynTimeVal.setText(mApp.getLastSynDate());
            tvHumiditySynTimeVal.setText(mApp.getLastSynDate());
        } catch (Exception e) {

        }

    }

    /**
     * The "isLeft" extra defaults to true, so an intent without it refreshes the left side.
     * fillView then runs so the layout and sync text follow the new state.
     */
    public void onSamplingChanged(Intent intent) {
        boolean isLeft = intent.getBooleanExtra("isLeft", true);
        List<SamplingPoint> samplingPoints = mApp.getSamplingPoints(isLeft);
        refreshLineData(samplingPoints, isLeft);
        fillView();
    }

    /**
     * For the chosen side, clears that series on each chart and re-adds every point in list order,
     * so each point's X equals its index in samplingPoints. The other side and the limit line are
     * left alone. invalidate() redraws the three charts. Any exception stops the rebuild silently.
     */
    void refreshLineData(List<SamplingPoint> samplingPoints, boolean isLeft) {
        try {
            LineDataSet lineDataSetTemp = (LineDataSet) lcTemp.getLineData().getDataSetByIndex(isLeft ? 0 : 1);
            lineDataSetTemp.clear();
            LineDataSet lineDataSetEnv = (LineDataSet) lcEnvTemp.getLineData().getDataSetByIndex(isLeft ? 0 : 1);
            lineDataSetEnv.clear();
            // `!isLeft ? 1 : 0` picks the same index as `isLeft ? 0 : 1` on the other two charts.
            LineDataSet lineDataSetHumidity = (LineDataSet) lcHumidity.getLineData().getDataSetByIndex(!isLeft ? 1 : 0);
            lineDataSetHumidity.clear();
            for (SamplingPoint samplingPoint : samplingPoints) {
                addTempEntry(samplingPoint.temp, lineDataSetTemp);
                addTempEntry(samplingPoint.envTemp, lineDataSetEnv);
                addHumidityEntry(samplingPoint.humidity, lineDataSetHumidity);
            }
            lcTemp.invalidate();
            lcEnvTemp.invalidate();
            lcHumidity.invalidate();
        } catch (Exception e) {

        }
    }

    /**
     * Clamps to the 38 to 92 axis and uses the current entry count as X. After a clear, the third
     * humidity point gets x = 2. 95.3 is drawn at 92, and 61.237 is rounded half-up at two
     * decimals to 61.24.
     */
    private void addHumidityEntry(double humidity, LineDataSet lineDataSetHumidity) {
        humidity = Math.max(38, Math.min(92, humidity));
        float xInit = lineDataSetHumidity.getValues().size();
        BigDecimal bigDecimal = new BigDecimal(humidity);
        float y = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        lineDataSetHumidity.addEntry(new Entry(xInit, y));
    }

    /**
     * X is the current entry count, so points are numbered in the order they are added, starting
     * at 0 after a clear. For example, 36.456 becomes 36.46 after rounding half-up to two
     * decimals, and 25.0 becomes 28 after clamping.
     */
    private void addTempEntry(double temp, LineDataSet lineDataSetTemp) {
        // clamp into the visible Y range of the temperature charts
        temp = Math.max(28, Math.min(37, temp));
        float xInit = lineDataSetTemp.getValues().size();
        BigDecimal bigDecimal = new BigDecimal(temp);
        float y = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        lineDataSetTemp.addEntry(new Entry(xInit, y));
    }

}
