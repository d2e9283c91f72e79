/*
 * Offers undo for a category deletion with a long snackbar and a fixed confirmation message. Its
 * undo action returns the stored category and its notes to the listener.
 */
package belvotro.clipboard.view.dialog;

import android.support.design.widget.Snackbar;
import android.view.View;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public class DeleteUndoBar {

    private Category noteFolder;
    private List<Note> notes;
    private Snackbar snackbar;

    public DeleteUndoBar(Category folder, List<Note> noteList) {
        this.noteFolder = folder;
        this.notes = noteList;
    }

    public void showUndoBar(final DeleteUndoListener listener, View view) {
        snackbar = Snackbar.make(view, R.string.delete_confirmation_category, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUndo(noteFolder, notes);
                // After undo runs, any dismissal callback on this snackbar is removed, so it is
                // not notified when the bar closes. The handler reads the field, which holds the
                // bar from the latest showUndoBar call.
                snackbar.setCallback((Snackbar.Callback) null);
            }
        });
        snackbar.show();
    }

    public interface DeleteUndoListener {

        void onUndo(Category noteFolder, List<Note> notes);

    }
}
