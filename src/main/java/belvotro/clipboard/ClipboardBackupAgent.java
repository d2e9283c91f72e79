/*
 * Backs up the default shared preferences and the clipboard database through Android's key/value
 * backup, but only while cloud backup is switched on. requestBackup tells the BackupManager that
 * data has changed, so a backup pass gets scheduled.
 */
package belvotro.clipboard;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

import belvotro.clipboard.library.backup.ClipboardBackupHelper;
import belvotro.clipboard.model.Preferences;

public class ClipboardBackupAgent extends BackupAgentHelper {
    public static void requestBackup(Context context) {
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }

    protected String getPreferencesName() {
        // This is the file name PreferenceManager uses for the default shared preferences.
        return getApplicationContext().getPackageName() + "_preferences";
    }

    @Override
    public void onCreate() {
        Preferences preferences = new Preferences(getApplicationContext());

        // With the option off, no helper is registered, so the agent backs up and restores
        // nothing. The "prefs" and "db" keys label each helper's data in the backup set.
        if (preferences.getBoolean(R.string.opt_cloud_backup, R.bool.opt_default_cloud_backup)) {
            SharedPreferencesBackupHelper prefHelper = new SharedPreferencesBackupHelper(this, getPreferencesName());

            addHelper("prefs", prefHelper);
            addHelper("db", new ClipboardBackupHelper(this));
        }
    }
}
