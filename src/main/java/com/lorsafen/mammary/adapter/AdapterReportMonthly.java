/*
 * Fills each monthly report row of a BaseQuickAdapter list: the month, a risk line with a colored
 * circle picked by level, advice text, the number of valid records and a status button. The base
 * adapter calls convert once per bound row, and convert asks level2CirleResId for the circle
 * drawable. The button click is registered with the base adapter, so the host gets it through its
 * item-child click listener rather than in this class.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.ReportMonthly;

import java.util.List;

/**
 * 月度统计
 */
public class AdapterReportMonthly extends BaseQuickAdapter<ReportMonthly, BaseViewHolder> {
    private Context mContext;

    public AdapterReportMonthly(Context context, int layoutResId, List<ReportMonthly> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ReportMonthly item) {
        holder.setText(R.id.tv_month, item.month);

        TextView tvRisk = holder.getView(R.id.tv_risk);
        // Any level outside 1 to 5 still yields a drawable, because level2CirleResId falls back to
        // the level 1 circle.
        int drawableRes = level2CirleResId(item.level);
        Drawable drawable = mContext.getResources().getDrawable( drawableRes );//1.获取drawable
        // setCompoundDrawables draws only within the bounds already set on the drawable, so
        // without this 50 by 50 pixel box the icon would not show.
        drawable.setBounds(0, 0, 50, 50);
        tvRisk.setCompoundDrawables( drawable, null, null, null);  //4.画到左侧 3.上右下
        // The level is turned into text first, so the format string's placeholder receives a
        // string, e.g. level 3 becomes "3".
        String text = String.format(mContext.getString(R.string.report_detail_risk_unit), item.level+"");
        tvRisk.setText(text);

        holder.setText(R.id.tv_hint, item.advice);

        int valid_count = item.valid_count;
        holder.setText(R.id.tv_valid_days, String.format(mContext.getString(R.string.detection_record_count), valid_count));

        holder.setText(R.id.btn_show, item.month_status_text);
        // Only status 4 gets the positive button style; every other value, including unknown ones,
        // gets the negative style.
        if (item.month_status ==4)
            holder.setBackgroundRes(R.id.btn_show, R.drawable.selector_button_positive);
        else
            holder.setBackgroundRes(R.id.btn_show, R.drawable.selector_button_negative);

        holder.addOnClickListener(R.id.btn_show);
    }

    /**
     * Starting from the level 1 resource means values with no case, such as 0 or 9, return the
     * level 1 circle instead of an invalid id.
     */
    public int level2CirleResId(int level) {
        int resId = R.drawable.draw_cirle_level1;
        switch (level) {
            case 1: resId = R.drawable.draw_cirle_level1; break;
            case 2: resId = R.drawable.draw_cirle_level2; break;
            case 3: resId = R.drawable.draw_cirle_level3; break;
            case 4: resId = R.drawable.draw_cirle_level4; break;
            case 5: resId = R.drawable.draw_cirle_level5; break;
        }
        return resId;
    }

}
