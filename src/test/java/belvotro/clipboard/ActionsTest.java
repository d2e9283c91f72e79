/*
 * Robolectric tests of ActionsActivity and RecentNotesActivity. Each test builds an activity,
 * takes the latest dialog and picks a row by its label through choose. It then checks the intent
 * the application recorded as started, the clipboard, the toast, or whether the activity is
 * finishing. setUp calls Ui.freshDatabase before every test, and the recent notes test takes the
 * first stored note from that state. Ui.idle is called after each build and choice, before
 * anything is read.
 */
package belvotro.clipboard;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
    }

    @Test
    public void sharedTextShowsItsActionsAndCloseFinishes() {
        // An ACTION_SEND text intent. Choosing add item must open EditNoteActivity with a note
        // whose title is the shared text, and must finish the activity.
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, send("Shared words")).setup().get();
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(Ui.text(root, activity.getString(R.string.action_share)));
        choose(dialog, activity.getString(R.string.action_add_item));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Shared words", ((Note) edit.getSerializableExtra("note_entity")).getTitle());
        assertTrue(activity.isFinishing());

        // Second round: the dialog's negative button on its own must also finish the activity.
        activity = Robolectric.buildActivity(ActionsActivity.class, send("Shared words")).setup().get();
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textFileOrElseClipboardGivesTheText() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "words.txt");
        // Written without a trailing newline; the expected title "File words\n" shows the text
        // comes back with one added.
        java.nio.file.Files.write(file.toPath(), "File words".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(file), "text/plain");
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, view).setup().get();
        Ui.idle();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), activity.getString(R.string.action_add_item));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("File words\n", ((Note) edit.getSerializableExtra("note_entity")).getTitle());

        ((android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText(null, "Clip words"));
        // The activity gets no intent data this time, so the text must come from the clipboard set
        // just above.
        activity = Robolectric.buildActivity(ActionsActivity.class).setup().get();
        Ui.idle();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), activity.getString(R.string.action_add_item));
        edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Clip words", ((Note) edit.getSerializableExtra("note_entity")).getTitle());
    }

    @Test
    public void choosingAnActionSendsItsIntent() {
        ResolveInfo search = new ResolveInfo();
        search.activityInfo = new ActivityInfo();
        search.activityInfo.packageName = "com.example.search";
        search.activityInfo.name = "com.example.search.Search";
        search.activityInfo.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Registers an activity for ACTION_WEB_SEARCH so the package manager has one to resolve
        // for the search choice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), search);
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, send("Looked up words")).setup().get();
        Ui.idle();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), activity.getString(R.string.action_search_in_google));
        // The sent intent must carry the text as the search query.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, sent.getAction());
        assertEquals("Looked up words", sent.getStringExtra(SearchManager.QUERY));

        activity = Robolectric.buildActivity(ActionsActivity.class, send("Passed on words")).setup().get();
        Ui.idle();
        choose((AlertDialog) ShadowDialog.getLatestDialog(), activity.getString(R.string.action_share));
        sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share must start ACTION_SEND with the text itself in EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Passed on words", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recentNoteTapCopiesAndCloses() {
        // The first note from an unfiltered query on the fresh database; its title is the row
        // label to tap.
        Note welcome = new NoteDao(RuntimeEnvironment.getApplication()).query(null).get(0);
        RecentNotesActivity activity = Robolectric.buildActivity(RecentNotesActivity.class).setup().get();
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        choose(dialog, welcome.getTitle());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the row must copy the title as the clip text, show the confirmation toast,
        // dismiss the dialog and finish the activity.
        assertEquals(welcome.getTitle(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.confirmation_text_copied), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * A plain-text ACTION_SEND intent carrying the given text, like a share from another app.
     */
    private static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    static void choose(AlertDialog dialog, String label) {
        ListView list = dialog.findViewById(R.id.list);
        View row = Ui.text(list, label);
        // The label's view may sit deep inside a row. Climbing until the parent is the list gives
        // the row itself, which getPositionForView needs.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Clicks through the list, so the dialog's item listener runs as it would on a real tap.
        shadowOf(list).performItemClick(list.getPositionForView(row));
        Ui.idle();
    }
}
