/*
 * Hosts the note editor fragment and passes every way of leaving the screen to it. The system back
 * key and the toolbar close icon both end in onBackPressed, which calls the fragment's
 * onCloseRequested instead of finishing the activity.
 */
package belvotro.clipboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import belvotro.clipboard.library.ThemeHelper;
import belvotro.clipboard.view.fragment.EditNoteDetailsFragment;

public class EditNoteActivity extends AppCompatActivity {
    /**
     * super.onBackPressed is never called. R.id.edit_fragment must hold an
     * EditNoteDetailsFragment, or the cast fails.
     */
    @Override
    public void onBackPressed() {
        ((EditNoteDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.edit_fragment))
                .onCloseRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dark mode is applied to the delegate before super.onCreate, so the first inflation
        // already uses it.
        ThemeHelper.applyDarkMode(getDelegate(), getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
