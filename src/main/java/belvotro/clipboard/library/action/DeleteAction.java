/*
 * Deletes a note through NoteDao and then shows a toast. setNote keeps the note in this class's
 * own targetNote field, not in BaseAction's note, and execute deletes whatever was stored last.
 * isAvailable always returns true, so the action is offered for any note.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;

/**
 * Deletes the previously set note from the database
 */

public class DeleteAction extends BaseAction {

    private Note targetNote;

    public DeleteAction(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        deleteItem();
    }

    @Override
    public void setNote(Note note) {
        // execute deletes exactly this stored note, so setNote must be called before execute.
        this.targetNote = note;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_delete_item);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.action_delete_item_desc);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_trash_m);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private void deleteItem() {
        NoteDao noteDao = new NoteDao(context);
        // Deletion happens before the toast, so the message shows after delete returns.
        noteDao.delete(targetNote, true);
        Toast.makeText(context, R.string.toast_delete_note, Toast.LENGTH_LONG).show();
    }
}
