/*
 * Shows a long snackbar whose undo action hands the stored note list back to a listener. The
 * message is fixed when the object is built. Each show() call builds a new snackbar.
 */
package belvotro.clipboard.view.dialog;

import android.support.design.widget.Snackbar;
import android.view.View;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

import java.util.List;

public class CategoryUndoBar {

    private List<Note> notes;
    private Snackbar snackbar;
    private int messageResId;

    public CategoryUndoBar(List<Note> noteList, int messageResId) {
        this.notes = noteList;
        this.messageResId = messageResId;
    }

    /**
     * An empty or one-note list keeps the single-category message, and two or more notes (for
     * example size 2) switch to the multi-category one. A null list fails at size().
     */
    public CategoryUndoBar(List<Note> noteList, int singleCategoryResId, int multiCategoryResId) {
        this.notes = noteList;
        this.messageResId = singleCategoryResId;
        if (noteList.size() > 1) {
            this.messageResId = multiCategoryResId;
        }
    }

    public void show(final UndoListener listener, View view) {
        snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list given to the constructor is stored by reference, so the listener sees
                // its current contents.
                listener.onUndo(notes);
            }
        });
        snackbar.show();
    }

    public interface UndoListener {

        void onUndo(List<Note> notes);

    }
}
