/*
 * Sets an AppCompat screen's night mode from the stored dark mode option, falling back to the
 * resource default. The callers apply it before their super.onCreate.
 */
package belvotro.clipboard.library;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Preferences;

/**
 * Puts a screen in the light or the dark theme, following the dark mode option.
 */
public class ThemeHelper {

    public static void applyDarkMode(AppCompatDelegate delegate, Context context) {
        boolean dark = new Preferences(context).getBoolean(R.string.opt_dark_mode, R.bool.opt_default_dark_mode);
        delegate.setLocalNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
