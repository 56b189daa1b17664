package com.lorsafen.mammary.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.lorsafen.mammary.R;

import java.util.Locale;

/**
 * The marker shown over a touched chart point: its value with one decimal followed by the unit
 * the chart keeps in its tag (e.g. chart_unit_temp), or the bare value when the tag is empty.
 */
public class LineChartMarkView extends MarkerView {
    private TextView tvValue;

    public LineChartMarkView(Context context) {
        super(context, R.layout.view_line_chart_mark);
        tvValue = findViewById(R.id.tv_mark_value);
    }

    @Override
    public void refreshContent(Entry e) {
        Object unit = getChartView() == null ? null : getChartView().getTag();
        tvValue.setText(String.format(Locale.US, "%.1f", e.getY()) + (unit == null ? "" : unit));
        super.refreshContent(e);
    }
}
