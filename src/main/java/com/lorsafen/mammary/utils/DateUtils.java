package com.lorsafen.mammary.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Parsing and formatting without checked exceptions. Offsets are in milliseconds. Dates without an
 * offset use the device time zone.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private static final String[] EN_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Parses leniently with the pattern, so unpadded input such as "2024-5" with "yyyy-MM" works.
     * Returns null for null or unparsable text.
     */
    public static Date getDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or a bare "yyyy-MM-dd". Returns null when neither fits.
     */
    public static Date getDate(String text) {
        Date date = getDate(text, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            date = getDate(text, "yyyy-MM-dd");
        }
        return date;
    }

    /**
     * "yyyy-MM-dd", or "" for null.
     */
    public static String getFormatDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * Every day from from to to, both included, in order. Empty when either is null or from is
     * after to.
     */
    public static ArrayList<Date> getBetweenDates(Date from, Date to) {
        ArrayList<Date> dates = new ArrayList<>();
        if (from == null || to == null) {
            return dates;
        }
        Calendar calendar = startOfDay(from);
        Calendar end = startOfDay(to);
        while (!calendar.after(end)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Calendar days from b to a: positive when a is later. 0 when either is null.
     */
    public static long differDay(Date a, Date b) {
        if (a == null || b == null) {
            return 0;
        }
        long diff = startOfDay(a).getTimeInMillis() - startOfDay(b).getTimeInMillis();
        // Rounding absorbs a daylight-saving hour.
        return Math.round((double) diff / DAY_MILLIS);
    }

    public static Date offsetDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Weekday from 0 (Sunday) to 6 (Saturday). 0 for null.
     */
    public static int getDaysOfWeek(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Number of days in the date's month. 0 for null.
     */
    public static int getDaysOfMonth(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Offset in ms of a record's time zone: an id such as "Asia/Shanghai" or "GMT+08:00", a signed
     * offset such as "+08:00", or hours such as "8". Empty text gives the device's offset.
     */
    public static int getRawOffset(String timeZone) {
        if (TextUtils.isEmpty(timeZone)) {
            return TimeZone.getDefault().getRawOffset();
        }
        String zone = timeZone.trim();
        try {
            return (int) Math.round(Double.parseDouble(zone) * 3600 * 1000);
        } catch (NumberFormatException e) {
            // Not a plain number of hours.
        }
        if (zone.startsWith("+") || zone.startsWith("-")) {
            zone = "GMT" + zone;
        }
        return TimeZone.getTimeZone(zone).getRawOffset();
    }

    /**
     * "yyyy年MM月dd日" at the given offset.
     */
    public static String getYMD_CN(long utcMillis, int offsetMs) {
        return formatMillisTime(utcMillis, "yyyy\u5e74MM\u6708dd\u65e5", offsetMs);
    }

    /**
     * "dd-MM-yyyy" at the given offset, day first like the other non-Chinese formats.
     */
    public static String getYMD_EN(long utcMillis, int offsetMs) {
        return formatMillisTime(utcMillis, "dd-MM-yyyy", offsetMs);
    }

    /**
     * "HH:mm" at the given offset.
     */
    public static String getHmEN(long utcMillis, int offsetMs) {
        return formatMillisTime(utcMillis, "HH:mm", offsetMs);
    }

    /**
     * "yyyyMMdd" at the given offset, the form the API uses for days.
     */
    public static String getYMDAPI(long utcMillis, int offsetMs) {
        return formatMillisTime(utcMillis, "yyyyMMdd", offsetMs);
    }

    /**
     * month is 1 to 12, e.g. 3 gives "3月". Other values give the number alone.
     */
    public static String monthI2S_CN(int month) {
        if (month < 1 || month > 12) {
            return String.valueOf(month);
        }
        return month + "\u6708";
    }

    /**
     * month is 1 to 12, e.g. 3 gives "Mar". Other values give the number alone.
     */
    public static String monthI2S_EN(int month) {
        if (month < 1 || month > 12) {
            return String.valueOf(month);
        }
        return EN_MONTHS[month - 1];
    }

    public static String formatMillisTime(long millis, String pattern, int offsetMs) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(new SimpleTimeZone(offsetMs, "GMT"));
        return format.format(new Date(millis));
    }

    /**
     * Reformats a "yyyyMMdd" date with pattern. Text that is not such a date is returned as is.
     */
    public static String formatAPIDate(String yyyyMMdd, String pattern) {
        Date date = getDate(yyyyMMdd, "yyyyMMdd");
        if (date == null) {
            return yyyyMMdd == null ? "" : yyyyMMdd;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * "yyyy-MM" in the device time zone, sent as a month range bound.
     */
    public static String getYM(long millis) {
        return new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" in the device time zone.
     */
    public static String getYMD(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(millis));
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
