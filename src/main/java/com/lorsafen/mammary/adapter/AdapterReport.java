/*
 * Fills one report row per RecordDaily, showing the recording day, the time span between the first
 * and last record (as clock times and as hours and minutes), and the valid left and right data
 * amounts. All times are rendered in the record's own zone, offset from time_zone, and the day
 * text follows the app language. A status block then shows one of four layouts (grouped, analysed,
 * failed or waiting), and the detail button reports clicks through the child-click listener.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.List;

public class AdapterReport extends BaseQuickAdapter<RecordDaily, BaseViewHolder> {

    private Context mContext;

    public AdapterReport(Context context, int layoutId, List<RecordDaily> data) {
        super(layoutId, data);
        mContext = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, RecordDaily item) {
        int rawOffset = DateUtils.getRawOffset(item.time_zone);
        //firstrecordtime、lastrecordtime单位为秒
        long firstrecordtimeUTC = item.firstrecordtime * 1000L;
        long lastrecordtimeUTC = item.lastrecordtime * 1000L;

        long dayUTC = firstrecordtimeUTC;
        // When reportid is positive, its digits are parsed as yyyyMMdd and that date becomes the
        // day label instead of the first record's time.
        if (item.reportid > 0) {
            dayUTC = DateUtils.getDate(String.valueOf(item.reportid), "yyyyMMdd").getTime();
        }
        if (Constant.isSCLang()) {
            helper.setText(R.id.tvDay, DateUtils.getYMD_CN(dayUTC, rawOffset));
        } else {
            helper.setText(R.id.tvDay, DateUtils.getYMD_EN(dayUTC, rawOffset));
        }
        helper.setText(R.id.tvStatus, item.status_info);
        String timeRange = DateUtils.getHmEN(firstrecordtimeUTC, rawOffset) + " - " + DateUtils.getHmEN(lastrecordtimeUTC, rawOffset);
        helper.setText(R.id.tvTimeRangeVal, timeRange);

        //时长
        long diffS = item.lastrecordtime - item.firstrecordtime;
        // Partial minutes count as a full minute: a 125 s span becomes 185 s and shows 0 h 3 m.
        // Negative spans skip the rounding and display as 0 h 0 m.
        if (diffS % 60 > 0) {
            diffS += 60;
        }
        int hours = 0;
        int minutes = 0;
        if (diffS > 0) {
            hours = (int) (diffS / 3600f);
            // When hours is 0, diffS is already under 3600, so it can be used directly as the
            // remaining seconds.
            float remainS = (hours > 0 ? (diffS % 3600f) : diffS);
            minutes = (int) (remainS / 60);
        }
        helper.setText(R.id.tvHourVal, hours + "");
        helper.setText(R.id.tvMinuteVal, minutes + "");
        helper.setText(R.id.tv_valid_data_lr, Html.fromHtml("L：" + getValidDataHour(item.lcount) + "<br/>" + "R：" + getValidDataHour(item.rcount)));
        // Grouped records take precedence over status and always get the fail label with the
        // button, risk and hint hidden. The button uses setVisible, which keeps its space when
        // hidden, while the two sections use setGone and collapse fully.
        if (item.inGroup()) {
            helper.setBackgroundRes(R.id.ivStatus, R.drawable.reportpage_faillabel);
            helper.setTextColor(R.id.tvStatus, mContext.getColor(R.color.gray5));
            helper.setText(R.id.btnReportDataShow, R.string.report_data_show_invalid);
            helper.setVisible(R.id.btnReportDataShow, false);
            helper.setGone(R.id.llRisk, false);
            helper.setGone(R.id.tvErrorHint, false);
        } else {
            //2:分析完成, -1:取数据失败, 其他:待处理
            if (item.status == 2) {
                helper.setBackgroundRes(R.id.ivStatus, R.drawable.reportpage_finishlabel);
                helper.setTextColor(R.id.tvStatus, mContext.getColor(R.color.white1));
                helper.setText(R.id.btnReportDataShow, R.string.report_data_show);
                helper.setVisible(R.id.btnReportDataShow, true);
                helper.setGone(R.id.tvErrorHint, false);
                helper.setGone(R.id.llRisk, true);
                helper.setText(R.id.tvRisk, String.format(mContext.getString(R.string.report_risk), item.level + ""));
                helper.setText(R.id.tvAdvice, item.advice);
            } else if (item.status == -1) {
                helper.setBackgroundRes(R.id.ivStatus, R.drawable.reportpage_faillabel);
                helper.setTextColor(R.id.tvStatus, mContext.getColor(R.color.gray5));
                helper.setText(R.id.btnReportDataShow, R.string.report_data_show_invalid);
                helper.setVisible(R.id.btnReportDataShow, true);
                helper.setGone(R.id.llRisk, false);
                if (!TextUtils.isEmpty(item.advice)) {
                    helper.setGone(R.id.tvErrorHint, true);
                    helper.setText(R.id.tvErrorHint, item.advice);
                } else {
                    helper.setGone(R.id.tvErrorHint, false);
                }
            } else {
                helper.setBackgroundRes(R.id.ivStatus, R.drawable.reportpage_waitinglabel);
                helper.setTextColor(R.id.tvStatus, mContext.getColor(R.color.white1));
                helper.setText(R.id.btnReportDataShow, R.string.report_data_show_invalid);
                helper.setVisible(R.id.btnReportDataShow, false);
                helper.setGone(R.id.llRisk, false);
                if (!TextUtils.isEmpty(item.advice)) {
                    helper.setGone(R.id.tvErrorHint, true);
                    helper.setText(R.id.tvErrorHint, item.advice);
                } else {
                    helper.setGone(R.id.tvErrorHint, false);
                }
            }
        }
        helper.addOnClickListener(R.id.btnReportDataShow);
    }

    /**
     * Converts a minute count into hours and remaining minutes as coloured HTML. Under 6 hours,
     * both numbers are red; for example, 95 gives a red 1 h 35 m, and 360 gives a grey 6 h 0 m.
     */
    private String getValidDataHour(int minutes) {
        int h1 = minutes / 60;
        int m1 = minutes % 60;
        String color = h1 < 6 ? "#ff0000" : "#969696";
        return "<font color=" + color + ">" + h1 + "</font>" + mContext.getString(R.string.report_holter_time_hour) +
                "<font color=" + color + ">" + m1 + "</font>" + mContext.getString(R.string.report_holter_time_minute);
    }
}
