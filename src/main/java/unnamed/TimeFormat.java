package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats message times: the time of day for today's, else the date.
 */
public class TimeFormat {
    static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static String format(long time) {
        String date = formatDate(time);
        // Today is found by comparing formatted dates: a time from today gives e.g. "9:05", an
        // earlier one gives "day month year".
        return date.equals(formatDate(System.currentTimeMillis())) ? formatTime(time, false) : date;
    }

    public static String formatDate(long time) {
        Calendar c = at(time);
        return c.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    /** The time of day as hours:minutes, with the seconds when asked. */
    public static String formatTime(long time, boolean seconds) {
        Calendar c = at(time);
        // Hours are not padded and minutes are, so five past nine is "9:05".
        String s = c.get(Calendar.HOUR_OF_DAY) + ":" + pad(c.get(Calendar.MINUTE));
        return seconds ? s + ":" + pad(c.get(Calendar.SECOND)) : s;
    }

    private static Calendar at(long time) {
        // Calendar.getInstance() uses the default time zone, so both the date and the time follow
        // it.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c;
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : "" + n;
    }
}
