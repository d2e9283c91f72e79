/*
 * Exercises the older screens built on ClipboardContentProvider: DetailsActivity for editing,
 * SearchActivity for finding notes, and BackupActivity with BackupService for export and import.
 * Results are read back from the provider as compact strings, so one assertion checks body,
 * category and deleted flag together. Backup work runs in a service that the test must start
 * itself from the intent the screen recorded. The test then waits for the toast that reports the
 * outcome.
 */
package belvotro.clipboard;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import belvotro.clipboard.model.provider.ClipboardContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the body is given, so the provider picks the category and the position.
     */
    private long insert(String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        return ContentUris.parseId(app.getContentResolver().insert(ClipboardContentProvider.noteUri, values));
    }

    /** "body|category_id|is_deleted" of each note with this text, joined by " / ". */
    private String notes(String body) {
        // Sorting by _id lists duplicates in insertion order, and no match gives an empty string.
        Cursor cursor = app.getContentResolver().query(ClipboardContentProvider.noteUri, null, "body = ?", new String[] { body }, "_id");
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            text.append(text.length() > 0 ? " / " : "").append(cursor.getString(cursor.getColumnIndex("body"))).append("|")
                    .append(cursor.getLong(cursor.getColumnIndex("category_id"))).append("|").append(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        }
        cursor.close();
        return text.toString();
    }

    private String clip() {
        // Reads the first item of the primary clip and fails if nothing was copied.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private DetailsActivity editor(Intent intent) {
        // setClass changes the given intent, so callers pass only the extras that pick a new or an
        // existing note.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent.setClass(app, DetailsActivity.class)).setup().get();
        Ui.idle();
        return activity;
    }

    private static void clickRow(ListView list, int position) {
        // No layout pass runs, so populateItems makes the list create its row views before one is
        // clicked.
        shadowOf(list).populateItems();
        // getChildAt counts only visible rows, so the position is shifted by the first visible
        // position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        Ui.idle();
    }

    /** Runs the next started BackupService intent of this action as Android would, until its result reaches the screen. */
    private void runBackupService(PreferenceActivity activity, String action) {
        Intent intent;
        // Skips services started earlier until one with the wanted action turns up.
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        // Robolectric only records started services, so the service is created here and given the
        // intent with start id 1.
        Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1);
        // Idles up to 20 times, stopping once any toast has been shown; if none appears it returns
        // anyway and the caller's toast check fails. Callers reset ShadowToast first so that an
        // earlier toast cannot end the wait too soon.
        for (int i = 0; i < 20 && ShadowToast.shownToastCount() == 0; i++) {
            Ui.idle();
        }
    }

    @Test
    public void editorEditsNoteWithId() {
        long id = insert("existing");
        // An _ID extra opens the existing note for editing.
        DetailsActivity activity = editor(new Intent().putExtra(BaseColumns._ID, id));
        EditText body = activity.findViewById(R.id.body);
        assertEquals("existing", body.getText().toString());

        body.setText("changed");
        ((Spinner) activity.findViewById(R.id.category)).setSelection(1);
        shadowOf(activity).clickMenuItem(R.id.save);
        Ui.idle();
        // Spinner position 1 stores category 2, and the empty result for the old text shows the
        // row was updated rather than copied.
        assertEquals("changed|2|0", notes("changed"));
        assertEquals("", notes("existing"));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorMakesNewNoteCopiesSharesAndAsksOnBack() {
        // A body extra without an id starts a new note with that text.
        DetailsActivity activity = editor(new Intent().putExtra("body", "preset"));
        EditText body = activity.findViewById(R.id.body);
        assertEquals("preset", body.getText().toString());

        body.setText("typed text");
        shadowOf(activity).clickMenuItem(R.id.copy);
        // Copy and share use the text on screen before it is saved.
        assertEquals("typed text", clip());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("typed text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // The positive button saves the note in category 1 before finishing.
        assertEquals("typed text|1|0", notes("typed text"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editorBackWithoutChangesClosesAndNoDiscards() {
        long id = insert("kept");
        DetailsActivity activity = editor(new Intent().putExtra(BaseColumns._ID, id));
        activity.onBackPressed();
        // Leaving an unchanged note finishes with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());

        activity = editor(new Intent());
        ((EditText) activity.findViewById(R.id.body)).setText("dropped");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the text, so nothing with it is stored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertEquals("", notes("dropped"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsMatchesTapCopiesAndRowMenuWorks() {
        long id = insert("Foo and Bar");
        insert("bar foo");
        long trashed = insert("foo bar trashed");
        ContentValues values = new ContentValues();
        values.put("is_deleted", 1);
        // The third note is flagged deleted so the search must skip it.
        app.getContentResolver().update(ClipboardContentProvider.noteUri, values, "_id = " + trashed, null);

        Intent intent = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "FOO bar");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Ui.idle();
        ListView list = activity.findViewById(R.id.list_view);
        // There is a single hit. "Foo and Bar" matches the mixed-case query, "bar foo" with the
        // words reversed does not, and the trashed note is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(id, list.getAdapter().getItemId(0));

        clickRow(list, 0);
        // Tapping a result copies its body.
        assertEquals("Foo and Bar", clip());

        list.getChildAt(0).findViewById(R.id.search_result_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.menu_item_edit, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), edit.getComponent().getClassName());
        // Edit from the row menu opens DetailsActivity with the note's id.
        assertEquals(id, edit.getLongExtra(BaseColumns._ID, -1));
        popup.getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Foo and Bar", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        popup.getMenu().performIdentifierAction(R.id.menu_item_delete, 0);
        Ui.idle();
        // Delete from the menu flags the note, and the list drops it at once.
        assertEquals("Foo and Bar|1|1", notes("Foo and Bar"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void backupScreenExportsAndImports() throws Exception {
        insert("to backup");
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        Ui.idle();
        ListView rows = activity.getListView();

        clickRow(rows, 0);
        // Row 0 toggles cloud backup, and the true fallback makes the check fail if no value was
        // stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.opt_cloud_backup), true));

        clickRow(rows, 1);
        runBackupService(activity, "export");
        String toast = ShadowToast.getTextOfLatestToast();
        // The completion toast carries the file path on its second line.
        assertTrue(toast, toast.startsWith(app.getString(R.string.backup_completed) + "\n"));
        File file = new File(toast.substring(toast.indexOf('\n') + 1));
        // Backups are written to the app's external files directory.
        assertEquals(app.getExternalFilesDir(null), file.getParentFile());
        StringBuilder json = new StringBuilder();
        // The file is gzip-compressed JSON, read back char by char to look for the note.
        try (Reader reader = new InputStreamReader(new GZIPInputStream(new FileInputStream(file)))) {
            for (int c; (c = reader.read()) >= 0; ) json.append((char) c);
        }
        assertTrue(json.toString(), json.toString().contains("to backup"));

        // Reset so that the wait in runBackupService sees only the import's toast.
        ShadowToast.reset();
        clickRow(rows, 2);
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file dialog lists the export by its file name.
        assertEquals(file.getName(), files.getListView().getAdapter().getItem(0));
        clickRow(files.getListView(), 0);
        runBackupService(activity, "import");
        assertEquals(app.getString(R.string.restore_completed), ShadowToast.getTextOfLatestToast());
        // Import adds the backed-up note beside the one still present, so both copies exist.
        assertEquals("to backup|1|0 / to backup|1|0", notes("to backup"));
    }

    @Test
    public void backupScreenReportsBrokenFiles() throws Exception {
        // One file is not gzip at all, and the other is gzip but not JSON.
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "a_not_gzip.cmb"))) {
            out.write("nonsense".getBytes());
        }
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(app.getExternalFilesDir(null), "b_not_json.cmb")))) {
            out.write("nonsense".getBytes());
        }
        final List<Integer> results = new ArrayList<>();
        // Collects the result extra of each notify broadcast the service sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("result", 0));
            }
        }, new IntentFilter("notify"));
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        Ui.idle();
        for (int file = 0; file < 2; file++) {
            ShadowToast.reset();
            clickRow(activity.getListView(), 2);
            // Row file picks a broken file, and the expected results have the plain-text file
            // first.
            clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), file);
            runBackupService(activity, "import");
            assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        }
        // Each broken file yields its own failure code, in the order the files were imported.
        assertEquals("[205, 210]", results.toString());
    }
}
