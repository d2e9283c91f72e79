/*
 * Shows the recent notes dialog in a screen with no layout of its own, themed by the dark mode
 * option.
 */
package belvotro.clipboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belvotro.clipboard.library.ThemeHelper;
import belvotro.clipboard.view.dialog.RecentNotesDialog;

/**
 * Hosts RecentNotesDialog; the dialog finishes this activity when it is dismissed.
 */
public class RecentNotesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the delegate builds the activity in the chosen night
        // mode.
        ThemeHelper.applyDarkMode(getDelegate(), getApplicationContext());
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager brings the dialog back itself, so showing it again
        // would add a second one.
        if (savedInstanceState == null) {
            new RecentNotesDialog().show(getSupportFragmentManager(), "recent_notes_dialog");
        }
    }
}
