package belvotro.clipboard.library.action;

import android.content.Context;

import belvotro.clipboard.model.Note;

/**
 * Base class for actions
 * saves entity object and context
 */

public abstract class BaseAction implements Action {

    /**
     * Null until a subclass assigns it.
     */
    protected Note note;
    protected Context context;

    public BaseAction(Context context) {
        this.context = context;
    }

    /**
     * Actions without a subtitle return null.
     */
    @Override
    public String getSubtitle() {
        return null;
    }
}
