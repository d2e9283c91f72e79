/*
 * Sets night mode from the dark mode option before super.onCreate, as the other note screens do,
 * then gives the note view screen its layout.
 */
package belvotro.clipboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belvotro.clipboard.library.ThemeHelper;

/**
 * Hosts ViewNoteDetailsFragment, which reads the note from this activity's "note_entity" extra.
 */
public class ViewNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyDarkMode(getDelegate(), getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_note);
    }
}
