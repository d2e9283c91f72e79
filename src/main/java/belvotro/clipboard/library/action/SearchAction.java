/*
 * Sends the note's title as the query of an ACTION_SEARCH intent to apps that handle local search.
 * It is available whenever some activity resolves that intent. Its fixed description replaces the
 * inherited list of handler names.
 */
package belvotro.clipboard.library.action;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

/**
 * Local search for the note text
 */
public class SearchAction extends IntentAction {

    public SearchAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_SEARCH);
        // The whole title is the query; no extraction or trimming is done.
        intent.putExtra(SearchManager.QUERY, note.getTitle());
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_local_search);
    }

    @Override
    public String getDescription() {
        return context.getString(R.string.action_search_description);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_search);
    }
}
