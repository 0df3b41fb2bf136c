package kd.taxc.bdtaxr.common.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the tax base library's date utilities. The month helpers keep the time of day.
 */
public class DateUtils {
    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date addDay(Date date, int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, days);
    }

    public static Date getDayFirst(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getFirstDateOfMonth(Date date) {
        return org.apache.commons.lang3.time.DateUtils.setDays(date, 1);
    }

    public static Date getLastDateOfMonth(Date date) {
        Calendar calendar = org.apache.commons.lang3.time.DateUtils.toCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }
}
