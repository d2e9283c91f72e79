/*
 * Builds the persistent clipboard notification. buildNotification reads the clipboard text and the
 * user's preferences, registers a notification channel on Android O and later, and assembles a
 * big-text NotificationCompat. Each private helper wraps one target in a PendingIntent: tapping
 * the body opens MainActivity, and the optional buttons send a clean broadcast to CleanClipboard,
 * open ActionsActivity with the clipboard text, or open RecentNotesActivity. getNotificationText
 * picks the shown text: the content, an empty message or a hidden message. The built Notification
 * is returned without being posted here.
 */
package belvotro.clipboard.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import belvotro.clipboard.ActionsActivity;
import belvotro.clipboard.MainActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.RecentNotesActivity;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.receivers.CleanClipboard;

public class NotificationHelper {

    /**
     * SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of stacking a
     * new copy. Request code 0 and no flags mean a matching existing PendingIntent is reused
     * unchanged.
     */
    private static PendingIntent createMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the "string_data" extra in a matching existing PendingIntent.
     * The button therefore carries the clipboard text from the latest build, not from the first
     * one.
     */
    private static PendingIntent createActionsIntent(Context context, String text) {
        Intent intent = new Intent(context, ActionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("string_data", text);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The broadcast has no extras, so a reused PendingIntent is always equivalent and flags 0 are
     * enough.
     */
    private static PendingIntent createCleanIntent(Context context) {
        Intent intent = new Intent(context, CleanClipboard.class);
        intent.setAction("clipboard.recent.clean");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private static PendingIntent createRecentNotesIntent(Context context) {
        Intent intent = new Intent(context, RecentNotesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("clipboard.recent.notes");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * There are three outcomes. With the show-content option on, the text is returned as is, or
     * clipboard_is_empty for null or "". With the option off, clipboard_is_hidden is returned
     * whatever the text is. For example, option on with text "" gives the empty message.
     */
    private static String getNotificationText(Context context, String text) {
        Preferences preferences = new Preferences(context.getApplicationContext());
        if (preferences.getBoolean(R.string.opt_show_content_in_notification, R.bool.opt_default_show_content_in_notification)) {
            return TextUtils.isEmpty(text) ? context.getString(R.string.clipboard_is_empty) : text;
        }
        return context.getString(R.string.clipboard_is_hidden);
    }

    public static Notification buildNotification(Context context) {
        // This is the default channel id. The low-priority option on O and later swaps in a second
        // id. Before O the id is passed to the builder, but no channel is created.
        String channelId = "notification-8237848728487439";
        Preferences preferences = new Preferences(context.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The low priority option uses its own channel, since a channel's importance cannot change later
            if (preferences.getBoolean(R.string.opt_notification_low_priority, R.bool.opt_default_low_priority_notification)) {
                importance = NotificationManager.IMPORTANCE_MIN;
                channelId = "notification-8237848728487699";
            }
            // Calling createNotificationChannel on every build is allowed. For an id that already
            // exists, the system keeps its stored importance.
            NotificationChannel channel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), importance);
            channel.setShowBadge(false);
            // VISIBILITY_SECRET keeps the notification, and the clipboard text in it, off the lock
            // screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(NotificationHelper.createMainIntent(context))
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);
        // The raw clipboard text is kept apart from the display text. The buttons below test and
        // pass the real content, not a placeholder message.
        String clipboardText = new ClipboardHelper(context.getApplicationContext()).readClipboardText();
        String text = NotificationHelper.getNotificationText(context, clipboardText);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.clipboard_notification_title));
        style.bigText(text);
        builder.setStyle(style);
        builder.setContentTitle(context.getString(R.string.clipboard_notification_title));
        builder.setContentText(text);
        // Priority mirrors the channel importance for devices before O, which have no channels:
        // MIN when the low-priority option is on, otherwise LOW.
        builder.setPriority(preferences.getBoolean(R.string.opt_notification_low_priority, R.bool.opt_default_low_priority_notification)
                ? Notification.PRIORITY_MIN : Notification.PRIORITY_LOW);

        // With actions enabled, clean and actions appear only when the clipboard has text, and
        // recent notes always appears. That gives either one or three buttons.
        if (preferences.getBoolean(R.string.opt_show_actions_in_notification, R.bool.opt_default_show_actions_in_notification)) {
            if (!TextUtils.isEmpty(clipboardText)) {
                builder.addAction(R.drawable.ic_clean_trash, context.getString(R.string.action_clean_clipboard), NotificationHelper.createCleanIntent(context));
                builder.addAction(R.drawable.ic_magic, context.getString(R.string.action_actions), NotificationHelper.createActionsIntent(context, clipboardText));
            }
            builder.addAction(R.drawable.ic_note_m, context.getString(R.string.action_recent_notes), NotificationHelper.createRecentNotesIntent(context));
        }
        return builder.build();
    }

}
