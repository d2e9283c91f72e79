/*
 * Exercises the file backup and restore flow end to end: each test opens the settings screen, taps
 * a preference to bring up the BackupRestoreDialog, then drives that dialog's button or file list.
 * The first test writes a backup into external storage, inflates the gzip file to check the JSON
 * dump, then restores that same file and counts rows through the content resolver. The second
 * plants an unreadable file in a subfolder and checks that the restore reports failure and leaves
 * the notes alone. Both tests depend on the starting data from setUp: the counts assume two
 * categories and one note.
 */
package belvotro.clipboard;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belvotro.clipboard.model.contract.CategoryContract;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.view.dialog.BackupRestoreDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupFileTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        application = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any dialog opens, since the tests write,
        // list and read files in the external storage directory.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the settings screen and taps the backup (or restore) entry; returns the dialog it shows. */
    private static BackupRestoreDialog openDialog(int keyRes) {
        // setup() takes the activity through create, start and resume, so the preference fragment
        // exists before its list is searched.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Ui.idle();
        // The fragment is looked up in android.R.id.content, and its first ListView is taken as
        // the preference list.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = Ui.find(fragment.getView(), ListView.class).get(0);
        // Every item whose key equals the resource string is clicked by position, the same path a
        // user tap takes; the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && activity.getString(keyRes).equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        Ui.idle();
        // If no preference matched, no dialog was shown and this returns null, so the caller fails
        // at its first use of the dialog.
        return (BackupRestoreDialog) activity.getSupportFragmentManager().findFragmentByTag("backup_file_dialog");
    }

    /** Taps the row of the file with this name in the dialog's file list. */
    private static void tapFile(BackupRestoreDialog dialog, String name) {
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((File) adapter.getItem(i)).getName())) {
                // The row view passed is the child at i minus the first visible position, because
                // ListView children hold only the visible rows.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                Ui.idle();
                return;
            }
        }
        // Failing with the file name makes a missing or misnamed row show up in the test report.
        throw new AssertionError("no row " + name);
    }

    /**
     * Runs the query with no projection and closes the cursor before returning; a null selection
     * counts every row behind the uri.
     */
    private static int count(Context context, android.net.Uri uri, String selection) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void backupWritesGzipJsonAndRestoreAddsItsNotes() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        BackupRestoreDialog backup = openDialog(R.string.opt_backup_to_file);
        ((AlertDialog) backup.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();

        // Only names of the form backup_ plus eight digits, an underscore, six digits and .cmb
        // match, and exactly one such file must exist after a single backup.
        File[] files = folder.listFiles((dir, name) -> name.matches("backup_\\d{8}_\\d{6}\\.cmb"));
        assertEquals(1, files.length);
        StringBuilder json = new StringBuilder();
        // The backup is gzip compressed JSON; joining the lines without separators still parses,
        // because JSON allows newlines only as whitespace between tokens.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(files[0]))))) {
            for (String line; (line = reader.readLine()) != null; ) {
                json.append(line);
            }
        }
        JSONObject dump = new JSONObject(json.toString());
        // The dump holds everything in the starting data: two categories and one note.
        assertEquals(2, dump.getJSONArray("category").length());
        assertEquals(1, dump.getJSONArray("note").length());
        assertEquals(application.getString(R.string.backup_completed), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));

        // The only note's body is kept so that the restored copy can be found by matching that
        // body.
        String welcome = dump.getJSONArray("note").getJSONObject(0).getString("body");
        BackupRestoreDialog restore = openDialog(R.string.opt_restore_from_file);
        // Tapping the file row is enough to start the restore; no confirm button is pressed.
        tapFile(restore, files[0].getName());

        assertEquals(application.getString(R.string.restore_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(application, CategoryContract.categoryDirectoryUri, null));
        // The body now occurs twice, so restore adds notes beside the existing ones, while the
        // category count stays at 2.
        assertEquals(2, count(application, NoteContract.noteDirectoryUri, "body = '" + welcome + "'"));
    }

    @Test
    public void brokenBackupFileInSubfolderShowsFailure() throws Exception {
        // Putting the file in a subfolder makes the dialog's list navigate directories: the folder
        // row "old" is tapped first, then the file inside it.
        File subfolder = new File(Environment.getExternalStorageDirectory(), "old");
        subfolder.mkdirs();
        File broken = new File(subfolder, "broken.cmb");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text that is not gzip data, so reading it as a backup must fail.
            out.write("not a backup".getBytes());
        }
        BackupRestoreDialog restore = openDialog(R.string.opt_restore_from_file);
        tapFile(restore, "old");
        tapFile(restore, "broken.cmb");

        assertEquals(application.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        // One note remains, so the failed restore added nothing, and the bad file is not removed.
        assertEquals(1, count(application, NoteContract.noteDirectoryUri, null));
        assertTrue(broken.exists());
    }
}
