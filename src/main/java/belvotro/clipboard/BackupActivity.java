package belvotro.clipboard;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import belvotro.clipboard.model.AppSettings;

/**
 * Backup configuration.
 */
public class BackupActivity extends PreferenceActivity
{
    /**
     * Registered only between onResume and onPause, so BackupService broadcasts sent while this
     * screen is paused are never received here.
     */
    protected BroadcastReceiver receiver = new ActivityReceiver(this);

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle lo_savedInstanceState)
    {
        super.onCreate(lo_savedInstanceState);

        PreferenceScreen lo_screen = getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference lo_checkbox = new CheckBoxPreference(this);
        lo_checkbox.setKey("cloud_backup");
        lo_checkbox.setTitle(R.string.cloud_backup);
        lo_checkbox.setOnPreferenceChangeListener(new CloudBackupChangeListener(this, lo_checkbox));
        lo_checkbox.setDefaultValue(true);

        // Runs the change listener once by hand with the stored value (default true), so its
        // effects match the saved setting before the screen is shown. The screen, not the
        // checkbox, is passed as the preference.
        lo_checkbox.getOnPreferenceChangeListener().onPreferenceChange(
            lo_screen, AppSettings.getBoolean("cloud_backup", true, getApplicationContext()));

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

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // These action names must match the ones BackupService broadcasts.
        IntentFilter lo_filter = new IntentFilter();
        lo_filter.addAction("start_import");
        lo_filter.addAction("start_export");
        lo_filter.addAction("notify");
        lo_filter.addAction("notify_status");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, lo_filter);

        // The "check" request makes the service rebroadcast its busy flag, so a status missed
        // while paused is refreshed.
        Intent lo_intent = new Intent(this, BackupService.class);
        lo_intent.setAction("check");
        startService(lo_intent);
    }
}
