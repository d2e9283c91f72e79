/*
 * Starts turn-by-turn navigation with the note's title as the destination, using a
 * google.navigation URI. isAvailable hides the action when the title contains a web URL, a phone
 * number or an email address anywhere, because find is used rather than matches. ShowOnMapAction
 * inherits these availability rules.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

/**
 * Start navigator from current position to point by address
 */
public class NavigateAction extends IntentAction {

    public NavigateAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode escapes spaces and punctuation in the address; for example, "Main St 5"
        // becomes "Main%20St%205".
        intent.setData(Uri.parse("google.navigation:q=" + Uri.encode(note.getTitle())));
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_navigate);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_navigate);
    }

    @Override
    public boolean isAvailable() {
        boolean available = getActivityInfo() != null;

        // hide a button for links, etc
        if (available) {
            // A match anywhere in the text counts, so an address that includes a link is also
            // hidden.
            if (Patterns.WEB_URL.matcher(note.getTitle()).find()) {
                return false;
            }
            if (Patterns.PHONE.matcher(note.getTitle()).find()) {
                return false;
            }
            if (Patterns.EMAIL_ADDRESS.matcher(note.getTitle()).find()) {
                return false;
            }
        }
        return available;
    }
}
