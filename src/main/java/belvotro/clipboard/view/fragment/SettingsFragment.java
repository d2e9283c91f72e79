/*
 * Builds the settings screen from an XML preference resource and attaches listeners that act on
 * each change right away. Clipboard monitoring starts or stops, the notification options refresh
 * the notification, and dark mode switches the night-mode default and recreates the activity.
 * Backup and restore open a file dialog in mode 1 or 2, asking for storage permissions first when
 * needed, and the permission result is routed back to the right dialog by its request code. Store
 * links and keyboard settings open outside screens. Two entries are removed depending on the
 * Android version and the ad-consent location check.
 */
package belvotro.clipboard.view.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import belvotro.clipboard.R;
import belvotro.clipboard.library.ConsentManager;
import belvotro.clipboard.library.ListenerController;
import belvotro.clipboard.view.dialog.BackupRestoreDialog;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Request codes that tell onRequestPermissionsResult whether a backup click (300) or a restore
     * click (200) asked for permission; the two values only need to differ.
     */
    private int storageRequestCode = 300;
    private int restoreRequestCode = 200;

    /**
     * Shared by all the notification options: any change refreshes the notification through a new
     * ListenerController, and returning true accepts the new value.
     */
    private Preference.OnPreferenceChangeListener notificationChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object o) {
            new ListenerController(getActivity().getApplicationContext()).updateNotification();
            return true;
        }
    };

    private Preference.OnPreferenceClickListener backupClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // Only READ_EXTERNAL_STORAGE is checked, but both read and write are requested. Below
            // API 23 there is no runtime request, so a failed check leaves the click with no
            // effect.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showBackupDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                }
            }
            // Returning true marks the click as handled.
            return true;
        }
    };

    private Preference.OnPreferenceClickListener restoreClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // Same flow as backup, but it uses restoreRequestCode so that the permission result
            // opens the restore dialog.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showRestoreDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, restoreRequestCode);
                }
            }
            return true;
        }
    };


    private Preference.OnPreferenceClickListener otherAppsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            try {
                // Tries the store app's URI first; if starting it throws, for example when no app
                // handles that scheme, the same page opens as a web URL.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://developer?id=exampledev")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=exampledev")));
            }
            return false;
        }
    };

    private Preference.OnPreferenceClickListener removeAdsClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            try {
                // Uses the same store-then-web fallback as the other-apps link, for the listing
                // named in the URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=example.clipboard.pro")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=example.clipboard.pro")));
            }
            return false;
        }
    };

    private Preference.OnPreferenceClickListener adModeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            new ConsentManager(getActivity(), null).showConsentForm();
            return false;
        }
    };

    private Preference.OnPreferenceClickListener keyboardClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            try {
                // Opens the system input method settings; any failure to start is only logged, so
                // the click then does nothing visible.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
            } catch (Exception e) {
                Log.e("Err", e.toString());
            }
            return false;
        }
    };

    private void registerDarkModeListener() {
        findPreference(getString(R.string.opt_dark_mode)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
                // newValue is unboxed as a Boolean, so the preference behind this key must store
                // true or false.
                if ((boolean) newValue) {
                    analytics.setUserProperty("clipboard_dark_theme", "true");
                    // night mode on
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    analytics.setUserProperty("clipboard_dark_theme", "false");
                    // night mode off
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                // recreate rebuilds the activity so the new night mode applies to the screen that
                // is already open.
                getActivity().recreate();

                // Returning true lets the preference save the new value.
                return true;
            }
        });
    }

    private void showRestoreDialog() {
        BackupRestoreDialog dialog = new BackupRestoreDialog();
        Bundle args = new Bundle();
        // Mode 2 asks the dialog to restore; showBackupDialog uses 1 for the same dialog class and
        // tag.
        args.putInt("arg_mode", 2);
        dialog.setArguments(args);
        // The cast needs a FragmentActivity host, because this framework PreferenceFragment shows
        // the dialog through the support fragment manager.
        dialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "backup_file_dialog");
    }

    private void showBackupDialog() {
        BackupRestoreDialog dialog = new BackupRestoreDialog();
        Bundle args = new Bundle();
        args.putInt("arg_mode", 1);
        dialog.setArguments(args);
        dialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "backup_file_dialog");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the register and setup calls, which look up preferences by key and would
        // get null otherwise.
        addPreferencesFromResource(R.xml.preferences);
        registerMonitoringListener();
        setupPreferences();
        registerDarkModeListener();

        findPreference(getString(R.string.opt_keyboard_enable)).setOnPreferenceClickListener(keyboardClickListener);
    }

    private void registerMonitoringListener() {
        findPreference(getString(R.string.opt_enable_monitoring)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                ListenerController controller = new ListenerController(getActivity().getApplicationContext());
                // Turning the option on starts monitoring with the argument true, and turning it
                // off stops it; the returned true keeps the toggled value.
                if ((boolean) newValue) {
                    controller.start(true);
                } else {
                    controller.stop();
                }
                return true;
            }
        });
    }

    private void setupPreferences() {
        // From API 26 on, the show-notification toggle is removed from the notify_pref category,
        // so only older versions attach the refresh listener to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceCategory mCategory = (PreferenceCategory) findPreference("notify_pref");
            mCategory.removePreference(findPreference(getString(R.string.opt_show_notification)));
        } else {
            findPreference(getString(R.string.opt_show_notification)).setOnPreferenceChangeListener(notificationChangeListener);
        }

        findPreference(getString(R.string.opt_show_content_in_notification)).setOnPreferenceChangeListener(notificationChangeListener);
        findPreference(getString(R.string.opt_show_actions_in_notification)).setOnPreferenceChangeListener(notificationChangeListener);
        findPreference(getString(R.string.opt_notification_low_priority)).setOnPreferenceChangeListener(notificationChangeListener);

        findPreference(getString(R.string.opt_backup_to_file)).setOnPreferenceClickListener(backupClickListener);
        findPreference(getString(R.string.opt_restore_from_file)).setOnPreferenceClickListener(restoreClickListener);

        findPreference(getString(R.string.opt_other_apps)).setOnPreferenceClickListener(otherAppsClickListener);

        // Kept here for the ad-mode removal further down.
        PreferenceCategory otherPrefs = (PreferenceCategory) findPreference("other_pref");

        findPreference(getString(R.string.opt_remove_ad)).setOnPreferenceClickListener(removeAdsClickListener);

        // The ad-mode entry stays, wired to the consent form, only when the consent library
        // reports the location as in the EEA or unknown; otherwise it is removed from other_pref.
        if (ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown()) {
            findPreference(getString(R.string.opt_ad_mode)).setOnPreferenceClickListener(adModeClickListener);
        } else {
            otherPrefs.removePreference(findPreference(getString(R.string.opt_ad_mode)));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // Only the first result, the read permission, decides the outcome. If the request was
            // interrupted and grantResults is empty, the index throws, the catch swallows it, and
            // nothing is shown.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == storageRequestCode) {
                    showBackupDialog();
                }

                if (requestCode == restoreRequestCode) {
                    showRestoreDialog();
                }
            } else {
                // A denial shows the same toast for backup and restore.
                Toast.makeText(getActivity(), R.string.permissions_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //ignore
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
