/*
 * Shows the note's title as a place on a map through a geo: URI. Only the intent, label and icon
 * differ from NavigateAction, so the rule hiding titles that contain URLs, phone numbers or emails
 * applies here too.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

/**
 * Shows point on a map, with the same availability rules as {@link NavigateAction}
 */

public class ShowOnMapAction extends NavigateAction {

    public ShowOnMapAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_VIEW);
        // The 0,0 coordinates with a q parameter ask the map app to search for the encoded query
        // rather than a fixed point.
        intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(note.getTitle())));
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_show_on_map);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_show_on_map);
    }

}
