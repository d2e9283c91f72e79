/*
 * Sets the app-wide AppCompat night mode from the stored dark-mode preference when the process
 * starts.
 */
package belvotro.clipboard;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import belvotro.clipboard.model.Preferences;

public class App extends Application {
    public void applyNightMode() {
        if (new Preferences(getApplicationContext()).getBoolean(R.string.opt_dark_mode, R.bool.opt_default_dark_mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public void onCreate() {
        // Night mode is set before super.onCreate, and setDefaultNightMode applies to activities
        // created after it.
        applyNightMode();
        super.onCreate();
    }
}
