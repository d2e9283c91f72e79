/*
 * Shows the settings screen as the activity's only content, with an up arrow that closes it.
 */
package belvotro.clipboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belvotro.clipboard.view.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment, opened from the drawer's Settings.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is null when the theme provides none, so the up arrow is enabled only
        // when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A recreated activity (dark mode switch) gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes, returning to whatever screen opened settings; true marks the event
        // handled.
        finish();
        return true;
    }
}
