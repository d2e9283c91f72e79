/*
 * Shares the note's title as plain text through an ACTION_SEND intent. When several apps accept
 * it, execute shows a chooser titled with the share label. The description is a fixed string, not
 * the list of handler names.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

/**
 * Share item from Clipboard to other application
 */
public class ShareAction extends IntentAction {

    public ShareAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, note.getTitle());
        // The MIME type is needed for share targets to resolve; without it the query could find no
        // handlers.
        intent.setType("text/plain");
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_share);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.action_share_description);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_share);
    }
}
