/*
 * Date helpers in the device's default time zone, built on a fresh Calendar or SimpleDateFormat
 * per call. getMondayOf anchors a week, and formatWeek adds six days to it.
 */
package com.telterio.destagon.util;

import android.content.Context;

import com.tomatotown.app.teacher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具（本地时区）
 */
public class DateUtils {
    /** 一天的毫秒数 */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 显示用日期 yyyy-MM-dd */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** 当天 00:00 */
    public static long getDayStart(long time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to a date and parsing it back drops the time of day, leaving local midnight.
        return format.parse(format.format(new Date(time))).getTime();
    }

    /** 两个时间不在同一天 */
    public static boolean isDifferentDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        // Both year and day of year are compared, since the same day number recurs in other years.
        return c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR);
    }

    /** 所在周的星期一 00:00 */
    public static long getMondayOf(long time) {
        Calendar c = calendar(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Monday 0, ..., Sunday 6
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }

    /** 周的显示：星期一的日期 至 星期日的日期 */
    public static String formatWeek(long time, Context context) {
        Calendar c = calendar(getMondayOf(time));
        String monday = formatDate(c.getTimeInMillis());
        // Six days after the Monday is that week's Sunday, the end of the range.
        c.add(Calendar.DAY_OF_MONTH, 6);
        return context.getString(R.string.util_week_range, monday, formatDate(c.getTimeInMillis()));
    }

    public static int getYear(long time) {
        return calendar(time).get(Calendar.YEAR);
    }

    /** 月份，从 0 开始 */
    public static int getMonth(long time) {
        return calendar(time).get(Calendar.MONTH);
    }

    public static int getDay(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
