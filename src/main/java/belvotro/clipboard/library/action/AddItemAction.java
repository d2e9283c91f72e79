/*
 * Reuses EditAction's behaviour unchanged, so execute opens the note given to setNote in
 * EditNoteActivity. Only the label, description and icon differ, and these show it as adding an
 * item.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.R;

public class AddItemAction extends EditAction {

    public AddItemAction(Context context) {
        super(context);
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_add_item);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.action_add_item_desc);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_add);
    }
}
