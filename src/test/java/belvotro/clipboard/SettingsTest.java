/*
 * Launches SettingsActivity and taps its preference rows through the settings list, as a user
 * would. Each tap is then checked against its side effect: the stored shared-preference value, the
 * intent started for ClipboardService with its "action" extra, a started activity, or the backup
 * dialog shown. Toggles run in sequence on one activity, so each service check reads the next
 * started service in order.
 */
package belvotro.clipboard;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belvotro.clipboard.view.dialog.BackupRestoreDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        // Gives every test a new database helper before the activity opens its data.
        Ui.freshDatabase();
        application = RuntimeEnvironment.getApplication();
    }

    /** Taps the row of the preference with this key in the settings list, as a user does. */
    private static void click(SettingsActivity activity, int keyRes) {
        // The settings screen is a framework PreferenceFragment placed in android.R.id.content,
        // and it shows its preferences in a ListView.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = Ui.find(fragment.getView(), ListView.class).get(0);
        ListAdapter adapter = list.getAdapter();
        String key = activity.getString(keyRes);
        // Adapter items include entries that aren't matching preferences, so each item's key is
        // compared and the matching row's position is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                Ui.idle();
                return;
            }
        }
        // Fails the test when no shown row has the key, for example a preference that was removed.
        throw new AssertionError("no preference " + key);
    }

    private SettingsActivity launch() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Ui.idle();
        return activity;
    }

    @Test
    public void preferencesStoreValuesAndRunTheirActions() {
        // Storage permissions are granted before launch, so tapping the backup preference goes
        // straight to its dialog.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity activity = launch();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

        click(activity, R.string.opt_enable_monitoring);
        // The fallback passed to getBoolean is the opposite of the expected value, so a missing
        // key also fails the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(application).getBoolean("opt_enable_monitoring", true));
        Intent stop = shadowOf(application).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getStringExtra("action"));

        // A second tap turns monitoring back on, and the service gets "start" instead of "stop".
        click(activity, R.string.opt_enable_monitoring);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getBoolean("opt_enable_monitoring", false));
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), start.getComponent().getClassName());
        assertEquals("start", start.getStringExtra("action"));

        click(activity, R.string.opt_show_content_in_notification);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(application).getBoolean("opt_show_content_in_notification", true));
        assertEquals("update", shadowOf(application).getNextStartedService().getStringExtra("action"));

        click(activity, R.string.opt_keyboard_enable);
        // The keyboard preference opens the system input-method settings.
        assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.string.opt_other_apps);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://developer?id=exampledev", store.getDataString());

        // The ad-mode preference is not present in the list.
        assertNull(fragment.findPreference(activity.getString(R.string.opt_ad_mode)));

        click(activity, R.string.opt_backup_to_file);
        BackupRestoreDialog dialog = (BackupRestoreDialog) activity.getSupportFragmentManager().findFragmentByTag("backup_file_dialog");
        // The backup dialog is found by its fragment tag and must be opened with mode argument 1
        // and already showing.
        assertEquals(1, dialog.getArguments().getInt("arg_mode"));
        assertTrue(dialog.getDialog().isShowing());
    }
}
