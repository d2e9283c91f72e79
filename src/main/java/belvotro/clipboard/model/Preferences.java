/*
 * Thin wrapper over the default SharedPreferences of the given context. Overloads taking an int
 * resolve a string resource to the key, and some also take the default from a resource; they all
 * end in the String-keyed methods. Writes use apply(), so the in-memory value changes at once and
 * the disk write happens in the background.
 */
package belvotro.clipboard.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    /**
     * Fetched on each call rather than cached here; the framework hands back the same instance for
     * a context's default file.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(int key, int defaultValueRes) {
        return getString(context.getString(key), context.getString(defaultValueRes));
    }

    public String getString(int key, String defaultValue) {
        return getString(context.getString(key), defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void setBoolean(int key, boolean value) {
        setBoolean(context.getString(key), value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void setString(int key, String value) {
        setString(context.getString(key), value);
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    public boolean getBoolean(int key, int defaultValueRes) {
        // The default comes from a boolean resource, unlike getString(int, int), which reads a
        // string resource.
        return getBoolean(context.getString(key), context.getResources().getBoolean(defaultValueRes));
    }

}
