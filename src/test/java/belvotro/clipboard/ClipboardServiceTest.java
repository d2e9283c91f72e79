/*
 * Drives ClipboardService with start intents that carry an "action" extra and with real clipboard
 * changes through ClipboardManager, then checks the effects in three places: the notes table, the
 * overlay popup and the foreground notification. All commands go to one ServiceController, so they
 * reach the same service instance, just as repeated startService calls do. notes() counts only
 * notes in the default category with a given body, which is where the service is expected to file
 * new clips.
 */
package belvotro.clipboard;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;
import android.support.v7.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {

    private Application application;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        application = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The service reads its command from the "action" extra; the "update" intent the service
     * itself requests later has the same shape.
     */
    private static Intent command(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), ClipboardService.class).putExtra("action", action);
    }

    private ServiceController<ClipboardService> start() {
        // Flags 0 and start id 1; later commands on this controller use ids 2, 3 and 4 so that
        // each counts as a new start request.
        ServiceController<ClipboardService> controller = Robolectric.buildService(ClipboardService.class, command("start")).create().startCommand(0, 1);
        Ui.idle();
        return controller;
    }

    private void copy(String text) {
        // Setting the primary clip notifies the clipboard's listeners, which is how the running
        // service sees each copy; the label is never checked.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
        Ui.idle();
    }

    private int notes(String text) {
        Cursor cursor = application.getContentResolver().query(NoteContract.noteDirectoryUri, null,
                "body = ? AND category_id = (SELECT _id FROM category WHERE is_default = 1)", new String[]{text}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void newClipIsSavedOnceInDefaultCategoryWithConfirmation() {
        // Overlay permission is granted so that the confirmation popup can be added to the
        // WindowManager, where the test reads its first view.
        ShadowSettings.setCanDrawOverlays(true);
        start();

        copy("first clip");
        // Copying the same text twice must still leave exactly one note.
        copy("first clip");
        assertEquals(1, notes("first clip"));

        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        View popup = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        assertTrue(Ui.text(popup, application.getString(R.string.confirmation_text_copied_added)) != null);
        // The "more" button on the popup starts ActionsActivity, carrying the saved note under
        // "note_data".
        Ui.text(popup, application.getString(R.string.action_more)).performClick();
        Intent actions = shadowOf(application).getNextStartedActivity();
        assertEquals(ActionsActivity.class.getName(), actions.getComponent().getClassName());
        assertEquals("first clip", ((Note) actions.getSerializableExtra("note_data")).getTitle());
    }

    @Test
    public void monitoringOffPauseAndStopSaveNothing() {
        ServiceController<ClipboardService> controller = start();

        // With monitoring off the service keeps running but saves nothing. The option is switched
        // back on before the pause step, so that step tests pause alone.
        new Preferences(application).setBoolean(R.string.opt_enable_monitoring, false);
        copy("while off");
        assertEquals(0, notes("while off"));

        new Preferences(application).setBoolean(R.string.opt_enable_monitoring, true);
        controller.withIntent(command("pause")).startCommand(0, 2);
        copy("while paused");
        assertEquals(0, notes("while paused"));

        controller.withIntent(command("resume")).startCommand(0, 3);
        copy("after resume");
        assertEquals(1, notes("after resume"));

        controller.withIntent(command("stop")).startCommand(0, 4);
        // After "stop" the service has stopped itself, and later copies are no longer saved.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        copy("after stop");
        assertEquals(0, notes("after stop"));
    }

    @Test
    public void notificationShowsClipAndItsButtons() throws Exception {
        // The clip is set before the service starts, so the first foreground notification must
        // already show it.
        copy("clip text");
        ServiceController<ClipboardService> controller = start();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("clip text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With a clip present there are three actions: index 0 clears the clipboard by broadcast,
        // index 1 opens ActionsActivity and index 2 opens RecentNotesActivity.
        assertEquals(3, notification.actions.length);
        Intent actions = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(ActionsActivity.class.getName(), actions.getComponent().getClassName());
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, actions).setup().get();
        Ui.idle();
        // Choosing "add item" in the actions dialog opens the editor with the clip as the note's
        // title, under "note_entity".
        ActionsTest.choose((AlertDialog) ShadowDialog.getLatestDialog(), activity.getString(R.string.action_add_item));
        Intent edit = shadowOf(application).getNextStartedActivity();
        assertEquals("clip text", ((Note) edit.getSerializableExtra("note_entity")).getTitle());
        assertEquals(RecentNotesActivity.class.getName(), shadowOf(notification.actions[2].actionIntent).getSavedIntent().getComponent().getClassName());

        PendingIntent clean = notification.actions[0].actionIntent;
        assertTrue(shadowOf(clean).isBroadcastIntent());
        // The clear broadcast sets the clipboard to empty text and asks the service for an
        // "update". Robolectric only records started services, so the test passes that intent on
        // to the controller itself.
        clean.send();
        Ui.idle();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent update = shadowOf(application).getNextStartedService();
        assertEquals("update", update.getStringExtra("action"));
        controller.withIntent(update).startCommand(0, 2);
        notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(application.getString(R.string.clipboard_is_empty), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With the clipboard empty, the text becomes clipboard_is_empty and only one action is
        // left.
        assertEquals(1, notification.actions.length);

        new Preferences(application).setBoolean(R.string.opt_notification_low_priority, true);
        controller.withIntent(command("update")).startCommand(0, 3);
        // Turning on the low priority option moves the foreground notification to the channel with
        // this id.
        assertEquals("notification-8237848728487699", shadowOf(controller.get()).getLastForegroundNotification().getChannelId());
    }
}
