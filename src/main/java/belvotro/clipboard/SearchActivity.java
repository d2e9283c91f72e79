/*
 * Searches notes from a search box placed in the action bar and passes every query to the search
 * list fragment. If a search intent started the activity, its query fills the box and runs at
 * once. After that, each typed change and each submit runs the search again.
 */
package belvotro.clipboard;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.SearchView;

import belvotro.clipboard.fragment.SearchFragmentList;

/**
 * Search activity class.
 */
public class SearchActivity extends FragmentActivity
{
    /**
     * The fragment comes from the layout, so this works only after setContentView.
     */
    public final void searchFor(final String as_query)
    {
        ((SearchFragmentList)getSupportFragmentManager().findFragmentById(R.id.search_fragment)).startSearch(as_query);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        SearchView searchView = new SearchView(this);
        // Opens the box expanded and ready for typing instead of as a search icon.
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        Intent searchIntent = getIntent();
        if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
            String searchQuery = searchIntent.getStringExtra(SearchManager.QUERY);
            // Passing true also submits the query, which reaches the listener set just above.
            searchView.setQuery(searchQuery, true);

            searchFor(searchQuery);
        }

        ActionBar actionBar = getActionBar();
        // The search box takes the place of the title, which is hidden below.
        actionBar.setCustomView(searchView);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean lb_result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                lb_result = true;
                break;

            default:
                lb_result = super.onOptionsItemSelected(item);
        }

        return lb_result;
    }

    /**
     * Runs the search for the typed text, both while typing and on submit.
     */
    static class SearchQueryListener implements SearchView.OnQueryTextListener
    {
        private final SearchActivity activity;

        SearchQueryListener(SearchActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            activity.searchFor(query);
            // Returning true marks the submit as handled, so the search view does not start a
            // search activity of its own.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Searching on every change gives live results. Clearing the box passes the empty
            // string.
            activity.searchFor(newText);
            return true;
        }
    }
}
