package mobi.ixlarel.drawresult;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Fixes the app's local clock for the draw-day rules: the default time zone is moved so that the
 * local time now falls on the given weekday and hour.
 */
public final class Clock {
    static final String FIXED = "fixed";

    public static void at(int dayOfWeek, int hour) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        int days = (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        long offset = days * 86_400_000L + (hour - now.get(Calendar.HOUR_OF_DAY)) * 3_600_000L
                - now.get(Calendar.MINUTE) * 60_000L + 30 * 60_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, FIXED));
    }

    public static void reset() {
        TimeZone.setDefault(null);
    }
}
