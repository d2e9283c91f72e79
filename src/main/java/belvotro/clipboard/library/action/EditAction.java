/*
 * Opens a note in EditNoteActivity for editing. setNote stores the note in targetNote, and execute
 * starts the editor with that note as an intent extra. The action is always available, and
 * AddItemAction inherits all of this behaviour.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.EditNoteActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

/**
 * This class will be able to edit entity inside of edit activity
 * depend from previous set entity
 */

public class EditAction extends BaseAction {

    private Note targetNote;

    public EditAction(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        editItem();
    }

    @Override
    public void setNote(Note note) {
        this.targetNote = note;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_edit_item);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.action_edit_item_description);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_edit_m);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private void editItem() {
        Intent intent = new Intent(context, EditNoteActivity.class);
        // The editor has to read the note under this same key, so renaming it means changing the
        // receiving side too.
        intent.putExtra("note_entity", targetNote);
        // NEW_TASK lets the activity start from a Context that is not an Activity. SINGLE_TOP
        // reuses an editor already on top of the stack instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
