/*
 * Holds one analytics tracker for the whole process. It is built lazily on first request, with
 * verbose logging, automatic activity reports, advertising id collection and uncaught exception
 * reporting.
 */
package belvotro.clipboard;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class ClipboardApp extends Application
{
    protected Tracker tracker;

    /**
     * Synchronized so that callers on several threads receive the same tracker instead of creating
     * two.
     */
    public final synchronized Tracker getTracker()
    {
		if (tracker == null) {
            GoogleAnalytics lo_analytics = GoogleAnalytics.getInstance(this);
            lo_analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            lo_analytics.enableAutoActivityReports(this);
            lo_analytics.setDryRun(false);

			tracker = lo_analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);
			tracker.enableExceptionReporting(true);
		}

		return tracker;
	}
}
