package belvotro.clipboard.library.action;

import android.graphics.drawable.Drawable;

import belvotro.clipboard.model.Note;

import java.io.Serializable;

/**
 * Interface for an action that can be taken for items passed to {@link ActionFactory#createActions(belvotro.clipboard.model.Note,
 * android.content.Context)}
 * <p/>
 * {@link #getLabel()}, {@link #getDescription()}, {@link #getIcon()} methods are called
 * in order to render the action in a UI
 * <p/>
 * On {@link #execute()} call, action implementation must perform corresponding action (start activity,
 * open file, etc)
 * <p/>
 * {@link #isAvailable()} must return whether this action is available for the note
 * passed to {@link #setNote(belvotro.clipboard.model.Note)}
 */

public interface Action extends Serializable {

    /**
     * Shown in the UI; IntentAction subclasses may return an empty string when no activity
     * resolved.
     */
    String getLabel();

    /**
     * Optional; BaseAction returns null by default.
     */
    String getSubtitle();

    String getDescription();

    Drawable getIcon();

    void execute();

    boolean isAvailable();

    /**
     * Availability and intent data are computed here, so call this before isAvailable, getLabel or
     * execute.
     */
    void setNote(Note note);

}
