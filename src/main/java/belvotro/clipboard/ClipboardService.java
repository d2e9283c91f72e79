/*
 * Watches the system clipboard in the background and saves each new text clip as a note through
 * the notes content provider. A listener registered in onCreate calls checkClipboard on every clip
 * change. checkClipboard saves only while both the pause/resume flag and the monitoring setting
 * are on, can skip text already stored, then refreshes the notification and may show a
 * confirmation popup. Commands arrive as an "action" extra on start intents, and one lock guards
 * listener registration and the monitoring flag.
 */
package belvotro.clipboard;

import android.app.Notification;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import belvotro.clipboard.library.NotificationHelper;
import belvotro.clipboard.library.view.popup.PopupNotifier;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.model.dao.NoteDao;

public class ClipboardService extends Service
{
    /**
     * The notification id given to startForeground. Reusing it makes later calls replace the shown
     * notification rather than add another one.
     */
    private final int flag = 1;

    /**
     * Runtime switch set by the pause and resume commands. It is on whenever the service is
     * created, independent of the stored monitoring setting.
     */
    protected Boolean monitoring = true;
    protected final Object lock = new Object();
    /**
     * A single listener instance, so the removal in unregisterClipListener finds the same object
     * that was added.
     */
    protected final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipChangeListener(this);

    @Override
    public IBinder onBind(final Intent intent)
    {
        // Started service only; binding is not supported.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate()
    {
        super.onCreate();

        synchronized (lock) {
            ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).
                addPrimaryClipChangedListener(clipChangedListener);
        }

        // Applies the notification setting as soon as the service starts.
        updateNotification();
    }

    private void unregisterClipListener()
    {
        synchronized (lock) {
            ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).
                removePrimaryClipChangedListener(clipChangedListener);
        }
    }

    @Override
    public void onDestroy()
    {
        // Without this removal, the clipboard manager would keep calling a destroyed service.
        unregisterClipListener();

        super.onDestroy();
    }

    /**
     * With "show_notification" on (default off), or from API 26, where the settings screen drops
     * that switch and a started service must be in the foreground, the service is in the foreground
     * with an ongoing notification showing the current clip. Otherwise it leaves the foreground and
     * removes the notification.
     */
    @SuppressWarnings("deprecation")
    private void updateNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                || new Preferences(getApplicationContext()).getBoolean(getString(R.string.opt_show_notification), false)) {
            Notification notification = NotificationHelper.buildNotification(this);

            startForeground(flag, notification);

        } else {
            stopForeground(true);
        }
    }

    private String getClipText()
    {
        ClipboardManager lo_clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        // Only plain text or HTML clips qualify. Any other clip type, or no clip at all, gives the
        // empty string, which checkClipboard skips.
        if (lo_clip.hasPrimaryClip() && (
                lo_clip.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                    lo_clip.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
            )) {

            ClipData lo_clipData = lo_clip.getPrimaryClip();

            // Returns the first item whose text is not empty. For an HTML item, coerceToText
            // supplies its text form.
            for (int i = 0; i < lo_clipData.getItemCount(); i++) {
                ClipData.Item lo_item = lo_clipData.getItemAt(i);
                String ls_body = lo_item.coerceToText(this).toString();

                if (ls_body.length() > 0) {
                    return ls_body;
                }
            }
        }

        return "";
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        String ls_action;
        // START_STICKY makes the system restart the service after it is killed, delivering a null
        // intent, which is why the intent is checked for null.
        int li_result = Service.START_STICKY;

        if (intent != null) {
            if (intent.hasExtra("action")) {
                ls_action = intent.getStringExtra("action");

                if (ls_action.equals("start")) {
                }

                if (intent.getStringExtra("action").equals("pause")) {
                    synchronized (lock) {
                        monitoring = false;
                    }
                }

                // Resume also refreshes the notification, while pause leaves the notification as
                // it is.
                if (intent.getStringExtra("action").equals("resume")) {
                    synchronized (lock) {
                        monitoring = true;
                    }
                    updateNotification();
                }

                if (intent.getStringExtra("action").equals("update")) {
                    updateNotification();
                }

                // Stop removes the listener at once instead of waiting for onDestroy.
                // START_NOT_STICKY keeps the system from restarting the service.
                if (intent.getStringExtra("action").equals("stop")) {
                    unregisterClipListener();
                    stopSelf();
                    li_result = Service.START_NOT_STICKY;
                }
            }
        }

        return li_result;
    }

    protected final void checkClipboard()
    {
        String ls_body;

        synchronized (lock) {
            // Both must be on: the runtime flag set by pause and resume, and the stored monitoring
            // setting, which defaults to on.
            if (monitoring && new Preferences(this).getBoolean(getString(R.string.opt_enable_monitoring), true)) {
                ContentValues lo_values;
                ls_body = getClipText();

                if (ls_body.length() > 0) {
                    Uri lo_result;
                    Cursor cursor;
                    boolean lb_allowSave = true;

                    // The duplicate check is on by default: any stored note with exactly the same
                    // body blocks the save. For example, copying the same word twice stores it
                    // once.
                    if (new Preferences(this).getBoolean("opt_skip_doubles", true)) {
                        cursor = getContentResolver().query(
                            NoteContract.noteDirectoryUri,
                            NoteContract.projection, "body = ?", new String[] {ls_body}, null
                        );

                        if (cursor.getCount() > 0) {
                            lb_allowSave = false;
                        }

                        cursor.close();
                    }

                    if (lb_allowSave) {
                        lo_values = new ContentValues();

                        lo_values.put("body", ls_body);

                        lo_result = getContentResolver().insert(NoteContract.noteDirectoryUri, lo_values);

                        // Refreshed after the insert, so the notification can show the newly saved
                        // clip.
                        updateNotification();

                        // Expects the inserted URI to end with the numeric row id. The note stored
                        // under that id is passed to the confirmation.
                        long lui_id = ContentUris.parseId(lo_result);
                        // The popup receives the stored note read back by id, not the raw clip
                        // text.
                        if (new Preferences(getApplicationContext()).getBoolean(R.string.opt_show_confirmation, R.bool.opt_default_show_confirmation)) {
                            PopupNotifier lo_notifier = new PopupNotifier(getApplicationContext(), new NoteDao(this).findById(lui_id));
                            lo_notifier.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands every change of the primary clip to checkClipboard, which decides whether it is saved.
     */
    protected static class ClipChangeListener implements ClipboardManager.OnPrimaryClipChangedListener
    {
        private final ClipboardService service;

        public ClipChangeListener(final ClipboardService service)
        {
            this.service = service;
        }

        @Override
        public void onPrimaryClipChanged()
        {
            service.checkClipboard();
        }
    }
}
