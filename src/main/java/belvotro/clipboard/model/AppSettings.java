/*
 * Holds the backup file extension and turns an age setting in days into the cut-off moment.
 */
package belvotro.clipboard.model;

import java.util.Calendar;
import java.util.Date;

/**
 * What the earlier version kept with its settings and the current Preferences lacks.
 */
public class AppSettings {

    /**
     * File extension of backup files, without the dot.
     */
    public static final String BACKUP_EXTENSION = "cmb";

    /**
     * The moment the given number of days ago, e.g. "30" gives now minus 30 days.
     */
    public static Date getThresholdDate(String period) {
        Calendar calendar = Calendar.getInstance();
        // The period must be decimal digits or parseInt throws. The time of day is kept, and the
        // subtraction rolls back across month ends.
        calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(period));
        return calendar.getTime();
    }
}
