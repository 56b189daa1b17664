/*
 * Builds compact report rows. The day label comes from reportid when it is positive, or otherwise
 * from the first record time, rendered in the record's zone and the app language. Each row also
 * has a coloured risk-level circle, the risk text and the advice, with the show button wired to
 * the child-click listener.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.List;

public class AdapterReportLite extends BaseQuickAdapter<RecordDaily, BaseViewHolder> {

    private Context mContext;

    public AdapterReportLite(Context context, int layoutId, List<RecordDaily> data) {
        super(layoutId, data);
        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, RecordDaily item) {
        int rawOffset = DateUtils.getRawOffset(item.time_zone);
        //firstrecordtime、lastrecordtime单位为秒
        long dayUTC = item.firstrecordtime * 1000L;
        long lastrecordtimeUTC = item.lastrecordtime;
        // A positive reportid is read as a yyyyMMdd number and overrides the first record time as
        // the day shown.
        if (item.reportid > 0) {
            dayUTC = DateUtils.getDate(String.valueOf(item.reportid), "yyyyMMdd").getTime();
        }

        if (Constant.isSCLang()) {
            helper.setText(R.id.tv_month, DateUtils.getYMD_CN(dayUTC, rawOffset));
        } else {
            helper.setText(R.id.tv_month, DateUtils.getYMD_EN(dayUTC, rawOffset));
        }
        TextView tv_risk = helper.getView(R.id.tv_risk);
        int drawableId = level2CirleResId(item.level);
        Drawable drawable = mContext.getResources().getDrawable(drawableId);
        // setCompoundDrawables draws using the drawable's own bounds, so without this 24 × 24
        // pixel box the circle would have no size and would not appear.
        drawable.setBounds(0, 0, 24, 24);
        tv_risk.setCompoundDrawables(drawable, null, null, null);
        // The level is inserted as text into the report_risk format string next to the circle.
        tv_risk.setText(String.format(mContext.getString(R.string.report_risk), item.level + ""));
        helper.setText(R.id.tv_hint, item.advice);

        helper.addOnClickListener(R.id.btn_show);
    }

    /**
     * Levels 1 to 5 map to their own circle drawables; any other level, such as 0 or 6, keeps the
     * level-1 circle set as the default.
     */
    public int level2CirleResId(int level) {
        int resId = R.drawable.draw_cirle_level1;
        switch (level) {
            case 1:
                resId = R.drawable.draw_cirle_level1;
                break;
            case 2:
                resId = R.drawable.draw_cirle_level2;
                break;
            case 3:
                resId = R.drawable.draw_cirle_level3;
                break;
            case 4:
                resId = R.drawable.draw_cirle_level4;
                break;
            case 5:
                resId = R.drawable.draw_cirle_level5;
                break;
        }
        return resId;
    }
}
