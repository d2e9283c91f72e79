/*
 * Empties the clipboard by storing an empty text clip, then asks the service to redraw its
 * notification.
 */
package belvotro.clipboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.ListenerController;

/**
 * The notification's Clean button: empties the clipboard and refreshes the notification.
 */
public class CleanClipboard extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty text clip: every reader treats "" as an empty clipboard (minSdk 16 has no
        // clearPrimaryClip).
        new ClipboardHelper(context).copyToClipboard("", "");
        // The application context is used because the receiver's context only lasts for onReceive.
        // The update is sent only when monitoring is on.
        new ListenerController(context.getApplicationContext()).updateNotification();
    }
}
