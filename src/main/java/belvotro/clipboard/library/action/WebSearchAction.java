/*
 * Runs a web search for the note's title through an ACTION_WEB_SEARCH intent carrying the title as
 * the query. The action is available whenever some app handles web search, and its label and icon
 * are fixed resources.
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
 * Google search
 */
public class WebSearchAction extends IntentAction {

    public WebSearchAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // The full title is passed unchanged as the search query.
        intent.putExtra(SearchManager.QUERY, note.getTitle());
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_search_in_google);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_search_google);
    }
}
