/*
 * Builds a settings screen in code with a cloud backup switch and export and import entries, and
 * shows the progress and results of the file backups that BackupService runs. Export and import
 * clicks send intents to the service with the backup folder or the chosen file, and the service
 * answers through local broadcasts. The receiver is registered only between onResume and onPause.
 * For that reason onResume also sends "check", which makes the service report whether it is busy,
 * so the progress dialog is restored or cleared when the screen returns.
 */
package belvotro.clipboard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.Toast;

import belvotro.clipboard.library.view.ViewUtils;
import belvotro.clipboard.model.AppSettings;
import belvotro.clipboard.model.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Backup configuration.
 */
public class BackupActivity extends PreferenceActivity
{
    /**
     * One receiver serves the whole life of the activity, so the progress dialog it holds survives
     * each pause and resume. It is registered in onResume and unregistered in onPause.
     */
    protected BroadcastReceiver receiver = new ActivityReceiver(this);

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle lo_savedInstanceState)
    {
        super.onCreate(lo_savedInstanceState);

        PreferenceScreen lo_screen = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference lo_checkbox = new CheckBoxPreference(this);
        // The key is the same one read below, so the box and the stored setting refer to one
        // value.
        lo_checkbox.setKey(getString(R.string.opt_cloud_backup));
        lo_checkbox.setTitle(R.string.cloud_backup);
        lo_checkbox.setOnPreferenceChangeListener(new CloudBackupChangeListener(this, lo_checkbox));
        lo_checkbox.setDefaultValue(true);

        // Runs the listener once by hand with the stored value (true when unset), so the box shows
        // that value at once. Because the listener also calls requestBackup, a backup is requested
        // each time the screen is created. The listener ignores the screen passed as the
        // preference.
        lo_checkbox.getOnPreferenceChangeListener().onPreferenceChange(
            lo_screen, new Preferences(getApplicationContext()).getBoolean(getString(R.string.opt_cloud_backup), true));

        lo_screen.addPreference(lo_checkbox);

        Preference lo_export = new Preference(this);
        lo_export.setTitle(R.string.export_data);
        lo_export.setOnPreferenceClickListener(new ExportClickListener(this));
        lo_screen.addPreference(lo_export);

        Preference lo_import = new Preference(this);
        lo_import.setTitle(R.string.import_data);
        lo_import.setOnPreferenceClickListener(new ImportClickListener(this));
        lo_screen.addPreference(lo_import);

        setPreferenceScreen(lo_screen);

        ActionBar lo_actionBar = getActionBar();
        // With Up shown, the home item reaches onOptionsItemSelected, which finishes the activity.
        lo_actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean lb_result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                lb_result = true;
                break;

            default:
                lb_result = super.onOptionsItemSelected(item);
        }

        return lb_result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Broadcasts sent while the activity is paused are missed. The "check" sent in onResume
        // catches up on them.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter lo_filter = new IntentFilter();
        // These are the four actions BackupService broadcasts: the start of an export, the start
        // of an import, a final result, and the reply to "check".
        lo_filter.addAction("start_import");
        lo_filter.addAction("start_export");
        lo_filter.addAction("notify");
        lo_filter.addAction("notify_status");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, lo_filter);

        // Asks the service to broadcast its busy flag as "notify_status". A job that began before
        // the pause then shows its dialog again, and a dialog whose job ended in the meantime is
        // closed.
        Intent lo_intent = new Intent(this, BackupService.class);
        lo_intent.setAction("check");
        startService(lo_intent);
    }

    /**
     * The folder export writes to and import lists.
     */
    static File getBackupDirectory(Context context)
    {
        // Export and import both use this app-specific folder on external storage, so import lists
        // exactly the folder export writes to.
        return context.getExternalFilesDir(null);
    }

    /**
     * Shows BackupService's progress and results: a progress dialog from start to "notify", then a
     * toast with the result (and the file of an export).
     */
    static class ActivityReceiver extends BroadcastReceiver
    {
        private final BackupActivity activity;
        /**
         * Null while no dialog is shown. showProgress and hideProgress keep it that way, so at
         * most one dialog exists at a time.
         */
        private ProgressDialog progress;

        ActivityReceiver(BackupActivity activity)
        {
            this.activity = activity;
        }

        private void showProgress(int title, int message)
        {
            // A start followed by a busy status reply, or two starts in a row, keep the first
            // dialog instead of stacking a second one.
            if (progress == null) {
                // A resource id of 0 means no title or message. The busy reply uses this because
                // it does not know which kind of job is running.
                progress = ProgressDialog.show(activity, title == 0 ? null : activity.getString(title),
                        message == 0 ? null : activity.getString(message), true);
            }
        }

        private void hideProgress()
        {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("start_export".equals(action)) {
                showProgress(R.string.backup_start_title, R.string.backup_start_conntent);
            } else if ("start_import".equals(action)) {
                showProgress(R.string.restore_start_title, R.string.restore_start_conntent);
            } else if ("notify_status".equals(action)) {
                // The service's busy flag. True shows a bare dialog, and false closes any dialog
                // left over from before the pause.
                if (intent.getBooleanExtra("status", false)) {
                    showProgress(0, 0);
                } else {
                    hideProgress();
                }
            } else if ("notify".equals(action)) {
                hideProgress();

                // Result codes from BackupService: 100 means the export was saved, 105 and 110
                // mean the export failed, 200 means the import finished, and 205 and 210 mean the
                // import failed. An intent without a result reads as 0; like any other unlisted
                // code, it only closes the dialog and shows no toast.
                switch (intent.getIntExtra("result", 0)) {
                    case 100:
                        Toast.makeText(activity, activity.getString(R.string.backup_completed) + "\n"
                                + intent.getStringExtra("file_name"), Toast.LENGTH_LONG).show();
                        break;
                    case 105:
                    case 110:
                        ViewUtils.showToast(activity, R.string.backup_failed);
                        break;
                    case 200:
                        ViewUtils.showToast(activity, R.string.restore_completed);
                        break;
                    case 205:
                    case 210:
                        ViewUtils.showToast(activity, R.string.restore_failed);
                        break;
                }
            }
        }
    }

    /**
     * Stores the cloud backup box and tells the backup manager that the data set changed.
     */
    static class CloudBackupChangeListener implements Preference.OnPreferenceChangeListener
    {
        private final BackupActivity activity;
        private final CheckBoxPreference checkbox;

        CloudBackupChangeListener(BackupActivity activity, CheckBoxPreference checkbox)
        {
            this.activity = activity;
            this.checkbox = checkbox;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // Mirrors the new value onto the box. When the change comes from a click, returning
            // true lets the preference store the value.
            checkbox.setChecked((Boolean) newValue);
            // The backup manager is told on every change, including the call made by hand from
            // onCreate.
            ClipboardBackupAgent.requestBackup(activity);
            return true;
        }
    }

    /**
     * Starts an export into the backup folder.
     */
    static class ExportClickListener implements Preference.OnPreferenceClickListener
    {
        private final BackupActivity activity;

        ExportClickListener(BackupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            Intent intent = new Intent(activity, BackupService.class);
            intent.setAction("export");
            // Only the folder is passed; the service names the file itself inside it.
            intent.putExtra("path", getBackupDirectory(activity).getAbsolutePath());
            activity.startService(intent);
            return true;
        }
    }

    /**
     * Lists the backup files of the backup folder; the chosen one is imported.
     */
    static class ImportClickListener implements Preference.OnPreferenceClickListener
    {
        private final BackupActivity activity;

        ImportClickListener(BackupActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            final String[] names = getBackupDirectory(activity).list();

            // list() gives null when the folder cannot be read, for instance when it does not
            // exist.
            if (names == null) {
                ViewUtils.showToast(activity, R.string.read_path_error);
                return true;
            }

            ArrayList<String> backups = new ArrayList<>();
            for (String name : names) {
                // Only files with the backup extension are offered; other files in the folder are
                // ignored.
                if (name.endsWith("." + AppSettings.BACKUP_EXTENSION)) {
                    backups.add(name);
                }
            }
            // Export names carry a fixed-width timestamp running from year down to second, so
            // alphabetical order puts the oldest backup first.
            Collections.sort(backups);
            // Kept final so the click handler can map the tapped position back to a name. With no
            // backups, the dialog shows only a title and Cancel.
            final String[] files = backups.toArray(new String[0]);

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.import_data)
                    .setItems(files, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(activity, BackupService.class);
                            intent.setAction("import");
                            // The service gets the full path, not the bare name shown in the list.
                            intent.putExtra("file_name", new File(getBackupDirectory(activity), files[which]).getAbsolutePath());
                            activity.startService(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
    }
}
