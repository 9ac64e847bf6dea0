package com.valdemex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" text, in the device's time zone.
 */
public class DateUtils {

    private static final String YMD = "yyyy-MM-dd";

    public static String dateToString(Date date) {
        return format(YMD, date);
    }

    /**
     * Today moved by offset units of the Calendar field, e.g. (Calendar.WEEK_OF_YEAR, -1) is a week ago.
     */
    public static String getDate(int calendarField, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(calendarField, offset);
        return format(YMD, calendar.getTime());
    }

    /**
     * Milliseconds of the date text read with the pattern; 0 when it does not parse.
     */
    public static long getDateLong(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * First day of the month monthOffset months from this one.
     */
    public static String getMonthFirstDay(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        return format(YMD, calendar.getTime());
    }

    /**
     * Last day of the month monthOffset months from this one.
     */
    public static String getMonthLastDay(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format(YMD, calendar.getTime());
    }

    /**
     * "yyyy-MM" of a "yyyy-MM-dd" date; null when it does not parse.
     */
    public static String getYearAndMonth(String date) {
        return reformat(date, "yyyy-MM");
    }

    /**
     * Day of month ("dd") of a "yyyy-MM-dd" date; null when it does not parse.
     */
    public static String getDay(String date) {
        return reformat(date, "dd");
    }

    private static String reformat(String date, String pattern) {
        try {
            return format(pattern, new SimpleDateFormat(YMD, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
