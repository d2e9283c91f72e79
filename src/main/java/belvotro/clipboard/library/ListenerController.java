/*
 * Turns the monitoring option into service commands. Each method builds an Intent to
 * ClipboardService that names its command in the "action" extra. start and updateNotification
 * check the option first, while stop is always sent.
 */
package belvotro.clipboard.library;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.ClipboardService;
import belvotro.clipboard.R;
import belvotro.clipboard.model.Preferences;

/**
 * Sends ClipboardService its commands ("start", "stop", "update" in the "action" extra).
 */
public class ListenerController {

    private Context context;

    public ListenerController(Context context) {
        this.context = context;
    }

    private boolean isMonitoringEnabled() {
        // An option that was never stored counts as on.
        return new Preferences(context).getBoolean(context.getString(R.string.opt_enable_monitoring), true);
    }

    private Intent command(String action) {
        return new Intent(context, ClipboardService.class).putExtra("action", action);
    }

    /**
     * Starts the service when monitoring is on, or always with force (the settings switch calls it
     * before its new value is stored). From API 26 the service puts itself in the foreground.
     */
    public void start(boolean force) {
        if (force || isMonitoringEnabled()) {
            ContextCompat.startForegroundService(context, command("start"));
        }
    }

    public void stop() {
        // Sent with a plain startService and regardless of the option, so a stop reaches a running
        // service even after monitoring was switched off.
        context.startService(command("stop"));
    }

    /**
     * Rebuilds the service's notification; with monitoring off no service runs and nothing is shown.
     */
    public void updateNotification() {
        if (isMonitoringEnabled()) {
            context.startService(command("update"));
        }
    }
}
