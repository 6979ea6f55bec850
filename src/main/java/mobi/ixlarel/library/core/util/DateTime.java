/*
 * Converts between Date and String, by default with the pattern yyyy-MM-dd HH:mm:ss, and splits
 * the time since a past Date into days, hours, minutes and seconds. Formatting goes through
 * Android's DateFormat, and parsing goes through SimpleDateFormat.
 */
package mobi.ixlarel.library.core.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime
{
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String toString(Date date)
    {
        return toString(date, DATE_TIME_FORMAT);
    }

    public static String toString(Date date, String format)
    {
        return DateFormat.format(format, date).toString();
    }

    public static Date toDate(String str)
    {
        return toDate(str, DATE_TIME_FORMAT);
    }

    public static Date toDate(String str, String format)
    {
        return toDate(str, format, null);
    }

    /**
     * Returns null when str does not match the pattern. A non-null loc picks a locale-specific
     * formatter, but its style is replaced by applyPattern, so only the locale's names, such as
     * month words, still affect parsing.
     */
    public static Date toDate(String str, String format, Locale loc)
    {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
        if (loc != null)
        {
            sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL, loc);
        }
        sdf.applyPattern(format);
        try
        {
            return sdf.parse(str);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static long getElapsedTotalInSecond(Date begTime)
    {
        // A begin time that is now or in the future yields 0 instead of a negative count.
        if (new Date().getTime() > begTime.getTime())
        {
            return (new Date().getTime() - begTime.getTime()) / 1000;
        }
        else
        {
            return 0;
        }
    }

    /**
     * The total seconds are split with remainders; for example, 90061 s gives 1 day, 1 h, 1 min
     * and 1 s. Days are not capped.
     */
    public static TimeSpan getElapsedTime(Date begTime)
    {
        long totalElapsedInSecond = getElapsedTotalInSecond(begTime);
        long sec = totalElapsedInSecond % 60;
        long min = (totalElapsedInSecond / 60) % 60;
        long hour = (totalElapsedInSecond / 60 / 60) % 24;
        long day = (totalElapsedInSecond / 60 / 60 / 24);
        return new TimeSpan((int) day, (int) hour, (int) min, (int) sec);
    }

    public static class TimeSpan
    {
        public int day;
        public int hour;
        public int minute;
        public int second;

        public TimeSpan(int day, int hour, int minute, int second)
        {
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }
    }
}
