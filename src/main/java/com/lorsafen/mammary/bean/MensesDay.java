/*
 * One calendar day for the menstrual calendar, with pain and flow values and transient display
 * flags. Static builders make placeholder days or runs of days before or after a date. Keys are
 * zero-padded "year-MM-dd" strings, so a TreeMap sorts them by date. Month is kept 1-based, so
 * each Calendar call adds or subtracts 1.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;

/**
 * 经期-日
 */
public class MensesDay {
    public int year;
    public int month;
    public int date;
    public int paint;                   /** 疼痛指数 */
    /**
     * These four flags are transient, so Java serialization and serializers that honour the
     * modifier leave them out.
     */
    public transient boolean isMenses = false;      /** 是生理 */
    public transient boolean isMensesPrediction = false;  // /** 预测的月经期 */
    public transient boolean isTestRange = false;
    public transient boolean isTestDay = false;
    public int flow;                    /** 流量 */

    ////////////////////////////////////////////////////////////////
    // 日的构造器
    public MensesDay() {

    }

    public MensesDay(int year, int month, int date) {
        this.year = year;
        this.month = month;
        this.date = date;
    }

    /**
     * A placeholder day: date is 0 and year and month stay at their default 0, so its key reads
     * "0-00-00".
     */
    public static MensesDay buildEmpty() {
        MensesDay mensesDay = new MensesDay();
        mensesDay.date = 0;
        return mensesDay;
    }

    public static Collection<MensesDay> buildEmpty(int mCount) {
        Collection<MensesDay> mds = new ArrayList<>();
        for (int i = 0; i < mCount; i++) {
            MensesDay mensesDay = buildEmpty();
            mds.add(mensesDay);
        }
        return mds;
    }

    /**
     * The calendar steps back before each day is built, so currDate itself is excluded and the map
     * holds the dayCount days before it.
     */
    public static TreeMap<String, MensesDay> buildPrevDays(Date currDate, int dayCount) {
        TreeMap<String, MensesDay> dayMap = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        for (int i = 0; i < dayCount; i++) {
            calendar.add(Calendar.DATE, -1);
            MensesDay mensesDay = new MensesDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            dayMap.put(mensesDay.getKey(), mensesDay);
        }
        return dayMap;
    }

    public static TreeMap<String, MensesDay> buildNextDays(Date currDate, int dayCount) {
        TreeMap<String, MensesDay> dayMap = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currDate);
        for (int i = 0; i < dayCount; i++) {
            calendar.add(Calendar.DATE, 1);
            MensesDay mensesDay = new MensesDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            dayMap.put(mensesDay.getKey(), mensesDay);
        }
        return dayMap;
    }

    public boolean isCurrMonth(int currMonth) {
        return month == currMonth;
    }

    /**
     * 获取当前日 key
     */
    public static String getKey(int year, int month, int date) {
        // Zero-padding keeps keys the same length, e.g. getKey(y, 3, 7) gives y + "-03-07", so for
        // four-digit years string order matches date order.
        return year + "-" + str00(month) + "-" + str00(date);
    }

    public String getKey() {
        return year + "-" + str00(month) + "-" + str00(date);
    }

    /**
     * Pads values below 10 with one leading zero: 7 becomes "07", while 12 stays "12".
     */
    public static String str00(int day) {
        String d;
        if (day < 10) {
            d = "0" + day;
        } else {
            d = day + "";
        }
        return d;
    }

    /**
     * 获取下一日 key
     */
    public String getNextKey() {
        return getShiftedKey(1);
    }

    /**
     * 获取上一日 key
     */
    public String getPrevKey() {
        return getShiftedKey(-1);
    }

    /**
     * clear() drops the time of day and other fields so only the stored date is set. add then
     * rolls across month and year ends, e.g. month 12 day 31 shifted by 1 gives month 1 day 1 of
     * the next year.
     */
    private String getShiftedKey(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, date);
        calendar.add(Calendar.DATE, days);
        return getKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    /**
     * 获取当前月 key
     */
    public String getYMKey() {
        return year + "-" + str00(month);
    }

    /**
     * There are no separators, so the result has the yyyyMMdd shape MensesMonth parses, e.g. month
     * 3 day 7 ends in "0307".
     */
    public String getFullDate(){
        return year+str00(month)+str00(date);
    }

}
