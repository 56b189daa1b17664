/*
 * Binds months of detection records to a two-level expandable list: each month is a group and each
 * of its daily reports is a child. setGroupData fills parentList and childList together, with one
 * copied report list per month. The list view then pulls counts and rows through the standard
 * adapter callbacks. A collapsed group row previews its first report on a stack of up to three
 * layered cards, while an expanded group hides that preview and shows the same reports as child
 * rows. The report button in each group forwards taps to the listener set through
 * setOnItemClickListener.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsafen.mammary.MammaryApp;
import com.lorsafen.mammary.R;
import com.lorsafen.mammary.bean.RecordDaily;
import com.lorsafen.mammary.bean.RecordMonthly;
import com.lorsafen.mammary.interfaces.OnItemClickListener;
import com.lorsafen.mammary.utils.Constant;
import com.lorsafen.mammary.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterDetectionRecord extends BaseExpandableListAdapter {
    /**
     * Group i of parentList pairs with childList.get(i); setGroupData and clear change both lists
     * together so the indexes stay aligned.
     */
    private ArrayList<RecordMonthly> parentList = new ArrayList<>();
    private ArrayList<ArrayList<RecordDaily>> childList = new ArrayList<>();

    private Context context;

    //item点击监听
    private OnItemClickListener mOnItemClickListener;
    /**
     * The click handler calls this listener without a null check, so it must be set before a
     * report button can be tapped.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public AdapterDetectionRecord(Context context) {
        this.context = context;
    }


    @Override
    public int getGroupCount() {
        return parentList == null ? 0 : parentList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after setGroupData the
        // same id can point to a different record.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupViewHolder;
        // A new row inflates the layout and caches every view lookup in a GroupHolder stored as
        // the tag, so recycled rows read the holder back and skip findViewById.
        if (convertView == null) {
            groupViewHolder = new GroupHolder();
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_parent_detection_record, null);

            groupViewHolder.v_line = convertView.findViewById(R.id.v_line);
            groupViewHolder.tv_month = convertView.findViewById(R.id.tv_month);
            groupViewHolder.tv_count = convertView.findViewById(R.id.tv_count);
            groupViewHolder.btn_report = convertView.findViewById(R.id.btn_report);
            groupViewHolder.iv_expand_status = convertView.findViewById(R.id.iv_expand_status);
            groupViewHolder.rl_childs = convertView.findViewById(R.id.rl_childs);
            groupViewHolder.rl_first_child = convertView.findViewById(R.id.rl_first_child);
            groupViewHolder.rl_second_child = convertView.findViewById(R.id.rl_second_child);
            groupViewHolder.rl_third_child = convertView.findViewById(R.id.rl_third_child);
            groupViewHolder.ll_content = convertView.findViewById(R.id.ll_content);

            groupViewHolder.tv_first_child_day = convertView.findViewById(R.id.tv_first_child_day);
            groupViewHolder.tv_first_child_month = convertView.findViewById(R.id.tv_first_child_month);
            groupViewHolder.tv_first_child_status = convertView.findViewById(R.id.tv_first_child_status);
            groupViewHolder.tv_first_child_index = convertView.findViewById(R.id.tv_first_child_index);
            groupViewHolder.tv_first_child_period = convertView.findViewById(R.id.tv_first_child_period);
            groupViewHolder.tv_first_child_statistics = convertView.findViewById(R.id.tv_first_child_statistics);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupHolder) convertView.getTag();
        }

        final RecordMonthly pitem = parentList.get(groupPosition);

        groupViewHolder.tv_month.setText(pitem.month);

        /**
         * RecordDaily
         */
        int recordcount = (pitem.reports != null) && (!pitem.reports.isEmpty()) ? pitem.reports.size() : 0;
        String count = String.format(context.getString(R.string.detection_record_count), recordcount);

        // recordcount is 0 for both a null and an empty reports list, which routes to the else
        // branch so pitem.reports.get(0) is never reached.
        if (recordcount > 0) {
            groupViewHolder.iv_expand_status.setVisibility(View.VISIBLE);
            groupViewHolder.v_line.setVisibility(View.VISIBLE);
            groupViewHolder.btn_report.setEnabled(true);

            // The preview cards show only while the group is collapsed; once it is expanded the
            // same reports appear as child rows, so showing both would duplicate the first record.
            groupViewHolder.rl_childs.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            groupViewHolder.rl_first_child.setVisibility(View.VISIBLE);
            // One card is shown per record, up to three: 1 record shows one card, 2 records show
            // two, and 3 or more show all three layers.
            if (recordcount == 1) {
                groupViewHolder.rl_second_child.setVisibility(View.GONE);
                groupViewHolder.rl_third_child.setVisibility(View.GONE);
            } else if (recordcount == 2) {
                groupViewHolder.rl_second_child.setVisibility(View.VISIBLE);
                groupViewHolder.rl_third_child.setVisibility(View.GONE);
            } else {
                groupViewHolder.rl_second_child.setVisibility(View.VISIBLE);
                groupViewHolder.rl_third_child.setVisibility(View.VISIBLE);
            }
            groupViewHolder.ll_content.setBackgroundResource(isExpanded ? R.drawable.shape_record_monthly_expand : R.drawable.shape_record_monthly);

            /**
             * 填充Children
             * 用第一条记录填充父项中的预览
             */
            final RecordDaily report = pitem.reports.get(0);
            // The preview uses pitem.reports.get(0), the same record getChildView draws at child
            // position 0; the offset comes from that report's own time_zone and is passed to every
            // time formatting call below.
            final int timezoneoffset = DateUtils.getRawOffset(report.time_zone);
            String reportid = String.valueOf(report.reportid);
            // Ids of 8 characters or fewer are used as they stand as a yyyyMMdd string; longer
            // ones are scaled from seconds to milliseconds before getYMDAPI formats them.
            if (reportid.length() > 8) {  //较长的reportid是以秒为单位的时间戳
                reportid = DateUtils.getYMDAPI(report.reportid * 1000L, timezoneoffset);
            }

            // Both substrings need at least 8 characters, with characters 4–5 read as the month
            // and 6–7 as the day; Integer.valueOf turns a month such as "03" into 3 for monthI2S.
            String cDay = reportid.substring(6, 8);                 //日
            String cMonth = reportid.substring(4, 6);               //月
            cMonth = monthI2S(Integer.valueOf(cMonth));

            groupViewHolder.tv_first_child_day.setText(cDay);
            groupViewHolder.tv_first_child_month.setText(cMonth);
            groupViewHolder.tv_first_child_status.setText(report.status_info);

            // status0 is the default look; status2 marks a valid report and status1 an invalid
            // one, checked in that order.
            int statusRes = R.drawable.shape_record_child_status0;
            if (report.isStatusValid()) {
                statusRes = R.drawable.shape_record_child_status2;
            } else if (report.isStatusInvalid()) {
                statusRes = R.drawable.shape_record_child_status1;
            }
            groupViewHolder.tv_first_child_status.setBackgroundResource(statusRes);

            // The preview carries the full count as its number, matching getChildView, where child
            // 0 gets recordcount - 0.
            String strIndex = String.format(context.getString(R.string.record_child_index), recordcount);
            groupViewHolder.tv_first_child_index.setText(strIndex);


            String strPeriod = context.getString(R.string.record_child_period);
            long fromtime = report.firstrecordtime * 1000L;
            long totime = report.lastrecordtime * 1000L;
            String strto = DateUtils.getHmEN(totime, timezoneoffset);
            // A zero or negative end time shows the syn_time_empty text instead of a clock time;
            // the start time has no such check.
            if (totime <= 0) {
                strto = context.getString(R.string.syn_time_empty);
            }
            strPeriod = String.format(strPeriod, DateUtils.getHmEN(fromtime, timezoneoffset), strto);
            groupViewHolder.tv_first_child_period.setText(strPeriod);

            String strTime = "";
            String strStatistic = context.getString(R.string.record_child_statistics);

            int hour = 0, minute = 0;
            // Duration in seconds, rounded up to a whole minute: 3725 s leaves a remainder of 5,
            // becomes 3785, and gives hour 1 and minute (3785 % 3600) / 60 = 3. A zero or negative
            // span leaves both values at 0.
            long returntime = report.lastrecordtime - report.firstrecordtime;
            long y = (returntime % 60);
            if (y > 0) returntime += 60;
            if (returntime > 0) {
                hour = (int) (returntime / 3600f);
                minute = (int) ((hour > 0 ? returntime % 3600f : returntime) / 60f);
            }
            strTime += hour + context.getString(R.string.report_holter_time_hour);
            strTime += minute + context.getString(R.string.report_holter_time_minute);

            // The second format argument lists lcount and rcount as "L<n> R<n>".
            strStatistic = String.format(strStatistic, strTime, "L"+report.lcount+" R"+report.rcount);

            groupViewHolder.tv_first_child_statistics.setText(strStatistic);

        } else {
            // With no records, the arrow and the line are made INVISIBLE so they keep their space
            // in the layout, and the report button is disabled.
            groupViewHolder.iv_expand_status.setVisibility(View.INVISIBLE);
            groupViewHolder.v_line.setVisibility(View.INVISIBLE);
            groupViewHolder.btn_report.setEnabled(false);

            groupViewHolder.rl_childs.setVisibility(View.GONE);

            groupViewHolder.ll_content.setBackgroundResource(R.drawable.shape_record_monthly);
        }
        groupViewHolder.tv_count.setText(count);

        groupViewHolder.btn_report.setText(pitem.month_status_text);
        // A valid month gets the default button selector; any other month gets the blue one.
        if (pitem.isValid()) {//有效
            groupViewHolder.btn_report.setBackgroundResource(R.drawable.selector_button);
        } else {
            groupViewHolder.btn_report.setBackgroundResource(R.drawable.selector_button_blue);
        }

        // A fresh listener is attached on every bind so that a recycled row reports the month it
        // currently shows, not the month it was created for.
        groupViewHolder.btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 is the action code the listener receives for the report button, together with
                // the month item.
                final int Report = 1;
                mOnItemClickListener.onClick(v, Report, pitem);
            }
        });

        //屏蔽标准用户按钮
        boolean isPro = MammaryApp.instance.shopInfo.isServiceMed()
                || MammaryApp.instance.shopInfo.isServicePro();
        // The button is visible only when shopInfo reports isServiceMed or isServicePro and the
        // month has records; otherwise it is INVISIBLE and keeps its space.
        if (isPro) {
            groupViewHolder.btn_report.setVisibility(recordcount > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            groupViewHolder.btn_report.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Turns a month number into its display name: the Chinese form under the SC or CH language
     * settings, the English form otherwise.
     */
    private String monthI2S(int value) {
        if (Constant.isSCLang() || Constant.isCHLang()) {
            return DateUtils.monthI2S_CN(value);
        }
        return DateUtils.monthI2S_EN(value);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildHolder();
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_child_detection_record, null);

            childViewHolder.tv_child_day = convertView.findViewById(R.id.tv_child_day);
            childViewHolder.tv_child_month = convertView.findViewById(R.id.tv_child_month);
            childViewHolder.tv_child_status = convertView.findViewById(R.id.tv_child_status);
            childViewHolder.tv_child_index = convertView.findViewById(R.id.tv_child_index);
            childViewHolder.tv_child_period = convertView.findViewById(R.id.tv_child_period);
            childViewHolder.tv_child_statistics = convertView.findViewById(R.id.tv_child_statistics);
            childViewHolder.v_bottom_border = convertView.findViewById(R.id.v_bottom_border);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildHolder)convertView.getTag();
        }

        // Child rows are read from pitem.reports, while getChildrenCount uses the copy in
        // childList, so the two lists must keep the same length after setGroupData.
        final RecordMonthly pitem = parentList.get(groupPosition);


        int recordcount = (pitem.reports != null) && (!pitem.reports.isEmpty()) ? pitem.reports.size() : 0;

        final RecordDaily report = pitem.reports.get(childPosition);
        final int timezoneoffset = DateUtils.getRawOffset(report.time_zone);
        String reportid = String.valueOf(report.reportid);
        if (reportid.length() > 8) {  //较长的reportid是以秒为单位的时间戳
            reportid = DateUtils.getYMDAPI(report.reportid * 1000L, timezoneoffset);
        }

        String cDay = reportid.substring(6, 8);                 //日
        String cMonth = reportid.substring(4, 6);               //月
        cMonth = monthI2S(Integer.valueOf(cMonth));

        childViewHolder.tv_child_day.setText(cDay);
        childViewHolder.tv_child_month.setText(cMonth);
        childViewHolder.tv_child_status.setText(report.status_info);
        int statusRes = R.drawable.shape_record_child_status0;
        if (report.isStatusValid()) {
            statusRes = R.drawable.shape_record_child_status2;
        } else if (report.isStatusInvalid()) {
            statusRes = R.drawable.shape_record_child_status1;
        }
        childViewHolder.tv_child_status.setBackgroundResource(statusRes);

        // Numbering counts down: with 5 records, child 0 shows 5 and child 4 shows 1.
        String strIndex = String.format(context.getString(R.string.record_child_index), recordcount - childPosition);
        childViewHolder.tv_child_index.setText(strIndex);


        String strPeriod = context.getString(R.string.record_child_period);
        long fromtime = report.firstrecordtime * 1000L;
        long totime = report.lastrecordtime * 1000L;
        String strto = DateUtils.getHmEN(totime, timezoneoffset);
        if (totime <= 0) {
            strto = context.getString(R.string.syn_time_empty);
        }
        strPeriod = String.format(strPeriod, DateUtils.getHmEN(fromtime, timezoneoffset), strto);
        childViewHolder.tv_child_period.setText(strPeriod);

        String strTime = "";
        String strStatistic = context.getString(R.string.record_child_statistics);

        int hour = 0, minute = 0;
        long returntime = report.lastrecordtime - report.firstrecordtime;
        long y = (returntime % 60);
        if (y > 0) returntime += 60;
        if (returntime > 0) {
            hour = (int) (returntime / 3600f);
            minute = (int) ((hour > 0 ? returntime % 3600f : returntime) / 60f);
        }
        strTime += hour + context.getString(R.string.report_holter_time_hour);
        strTime += minute + context.getString(R.string.report_holter_time_minute);

        strStatistic = String.format(strStatistic, strTime, "L" + report.lcount + " R" + report.rcount);

        childViewHolder.tv_child_statistics.setText(strStatistic);
        // Only the last child of a group, where size == childPosition + 1, shows the bottom border
        // that closes the group's block.
        if (pitem.reports.size() > 0 && (pitem.reports.size() == (childPosition + 1))){
            childViewHolder.v_bottom_border.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.v_bottom_border.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the copy made in setGroupData, not from the month's live reports
        // list.
        return childList.get(groupPosition).size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces all data: both lists are cleared, then each month's reports are copied into a new
     * list. Every month must carry a non-null reports list, because addAll throws on null.
     */
    public void setGroupData(List<RecordMonthly> data) {
        this.clear();
        for (int i = 0; i < data.size(); i++) {
            ArrayList<RecordDaily> arrayList = new ArrayList<>();
            arrayList.addAll(data.get(i).reports);
            childList.add(arrayList);
            parentList.add(data.get(i));
        }
    }

    public void clear(){
        parentList.clear();
        childList.clear();
    }

    /**
     * Cached views of one group row, including the preview-card fields filled from the first
     * record.
     */
    private class GroupHolder {
        View v_line;
        TextView tv_month;
        TextView tv_count;
        Button btn_report;
        ImageView iv_expand_status;
        RelativeLayout rl_childs;
        RelativeLayout rl_first_child;
        RelativeLayout rl_second_child;
        RelativeLayout rl_third_child;
        LinearLayout ll_content;

        TextView tv_first_child_day;
        TextView tv_first_child_month;
        TextView tv_first_child_status;
        TextView tv_first_child_index;
        TextView tv_first_child_period;
        TextView tv_first_child_statistics;
    }

    /**
     * Cached views of one child row; v_bottom_border is toggled per position in getChildView.
     */
    private class ChildHolder {
        TextView tv_child_day;
        TextView tv_child_month;
        TextView tv_child_status;
        TextView tv_child_index;
        TextView tv_child_period;
        TextView tv_child_statistics;
        View v_bottom_border;
    }
}
