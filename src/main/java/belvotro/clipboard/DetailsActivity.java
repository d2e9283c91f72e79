/*
 * Hosts the note editor fragment and guards against losing edits. Back and the Up button both go
 * through confirmBeforeExit, which asks whether to save only when the fragment reports changes.
 * Menu items share the note, copy its body text to the clipboard, or save and close. The fragment
 * is looked up by id from the layout, so setContentView in onCreate must run before any of these.
 */
package belvotro.clipboard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import belvotro.clipboard.fragment.DetailsFragment;
import belvotro.clipboard.library.ClipboardCopier;
import belvotro.clipboard.library.view.ViewUtils;

public class DetailsActivity extends FragmentActivity
{
    private void confirmBeforeExit()
    {
        DetailsFragment fragment = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        // An unchanged note closes at once. A changed one stays open until a dialog button is
        // chosen, and dismissing the dialog any other way keeps the editor open.
        if (fragment.isModified()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.note_save_confirmation_title);
            builder.setMessage(R.string.note_save_confirmation);
            builder.setPositiveButton(android.R.string.yes, new SaveConfirmListener(this, fragment));
            builder.setNegativeButton(android.R.string.no, new DiscardListener(this));

            builder.create().show();

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default Back handling, so the activity never closes on Back without this
        // check.
        confirmBeforeExit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.note_details_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean lb_result;
        // Looked up for every item, including Up, which does not use it.
        DetailsFragment fragment = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        switch (item.getItemId()) {
            case android.R.id.home:
                confirmBeforeExit();
                lb_result = true;
                break;

            case R.id.share:
                fragment.shareNote();
                lb_result = true;
                break;

            case R.id.copy:
                // Copies the text currently in the editor, whether or not it has been saved.
                ClipboardCopier.copy(fragment.getBodyText(), getApplicationContext());
                lb_result = true;
                break;

            case R.id.save:
                // Save closes without the confirmation dialog, since nothing is left unsaved.
                fragment.saveNote();
                ViewUtils.showToast(this, R.string.save_success);
                finish();
                lb_result = true;
                break;

            default:
                lb_result = super.onOptionsItemSelected(item);
        }

        return lb_result;
    }

    /**
     * "Yes" of the save dialog: saves the note, then closes the editor.
     */
    static class SaveConfirmListener implements DialogInterface.OnClickListener
    {
        private final DetailsActivity activity;
        private final DetailsFragment fragment;

        SaveConfirmListener(DetailsActivity activity, DetailsFragment fragment)
        {
            this.activity = activity;
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Same order as the Save menu item: save, show the toast, then close.
            fragment.saveNote();
            ViewUtils.showToast(activity, R.string.save_success);
            activity.finish();
        }
    }

    /**
     * "No" of the save dialog: closes the editor without saving.
     */
    static class DiscardListener implements DialogInterface.OnClickListener
    {
        private final DetailsActivity activity;

        DiscardListener(DetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.finish();
        }
    }
}
