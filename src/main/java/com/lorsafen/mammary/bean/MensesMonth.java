/*
 * Month view of menstrual data: day lists for this and the adjacent months, tested dates and
 * recommended ranges. Each helper turns server dates into a list of keys from
 * DateUtils.getFormatDate, returning an empty list rather than null when input is missing.
 */
package com.lorsafen.mammary.bean;

import android.text.TextUtils;

import com.lorsafen.mammary.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MensesMonth {
    public List<MensesDay> menses = new ArrayList<>();  // 当月
    public List<MensesDay> menses_prve = new ArrayList<>(); // 前1月
    public List<MensesDay> menses_next = new ArrayList<>(); // 后1月
    public List<Integer> report = new ArrayList<>();  // 检测的年月
    public RangeMonths recommend;

    /**
     * Each report entry is an integer whose digits are read with the pattern "yyyyMMdd"; a null or
     * empty report list yields an empty result.
     */
    public ArrayList<String> getTestDayKeys() {
        ArrayList<String> keyList = new ArrayList<>();
        if (null != report && !this.report.isEmpty()) {
            String key;
            for (Integer num : this.report) {
                Date mDate = DateUtils.getDate(num.toString(), "yyyyMMdd");
                key = DateUtils.getFormatDate(mDate);
                keyList.add(key);
            }
        }
        return keyList;
    }

    /**
     * Returns an empty list when the range object or either menses bound is missing. Otherwise
     * every date DateUtils.getBetweenDates gives for the two bounds is formatted into a key.
     */
    public ArrayList<String> getMensesPrediction(RangeDays recommendDays) {
        ArrayList<String> keyList = new ArrayList<>();
        if (null == recommendDays || TextUtils.isEmpty(recommendDays.menses_start) || TextUtils.isEmpty(recommendDays.menses_end)) {
            return keyList;
        }

        Date d1 = DateUtils.getDate(recommendDays.menses_start, "yyyyMMdd");
        Date d2 = DateUtils.getDate(recommendDays.menses_end, "yyyyMMdd");
        ArrayList<Date> dateRanges = DateUtils.getBetweenDates(d1, d2);
        String key;
        for (Date d : dateRanges) {
            key = DateUtils.getFormatDate(d);
            keyList.add(key);
        }
        return keyList;
    }

    /**
     * Same steps as getMensesPrediction, but over start_date and end_date instead of the menses
     * bounds.
     */
    public ArrayList<String> getTestRangeKeys(RangeDays recommendDays) {
        ArrayList<String> keyList = new ArrayList<>();
        if (null == recommendDays || TextUtils.isEmpty(recommendDays.start_date) || TextUtils.isEmpty(recommendDays.end_date)) {
            return keyList;
        }

        Date d1 = DateUtils.getDate(recommendDays.start_date, "yyyyMMdd");
        Date d2 = DateUtils.getDate(recommendDays.end_date, "yyyyMMdd");
        ArrayList<Date> dateRanges = DateUtils.getBetweenDates(d1, d2);
        String key;
        for (Date d : dateRanges) {
            key = DateUtils.getFormatDate(d);
            keyList.add(key);
        }
        return keyList;
    }
}
