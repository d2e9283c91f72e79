/*
 * Converts between Date and the stored text form, and turns dates into relative phrases for
 * display.
 */
package belvotro.clipboard.library;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored as "yyyy-MM-dd HH:mm:ss" text, which the cleanup SQL compares as strings.
 */
public class DateFormatter {

    private static SimpleDateFormat storageFormat() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps Western digits, and the fixed-width fields make text order match time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static String formatForStorage(Date date) {
        return storageFormat().format(date);
    }

    public static String formatRelative(Date date, Context context) {
        // Dates under a week old read as a relative span, in minutes at the finest, with the time
        // added. Older ones show as a date.
        return DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    /**
     * Text that does not parse as a stored date is returned as it is.
     */
    public static String parseAndFormatRelative(String stored, Context context) {
        try {
            return formatRelative(storageFormat().parse(stored), context);
        } catch (ParseException e) {
            return stored;
        }
    }
}
