/*
 * Drives note search from a SearchView in the options menu, with query text going to
 * SearchPresenter.onQueryChanged. The query listener is attached on resume and on expand, and
 * removed on pause and on collapse. Even while attached, text changes are forwarded only when the
 * search is expanded, while submits are always forwarded. The presenter can write the query back
 * with showQuery and leave the screen with closeSearch. Creating the menu expands the search right
 * away through updateSearchState.
 */
package belvotro.clipboard.view.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ArchiveContract;
import belvotro.clipboard.presenter.SearchPresenter;
import belvotro.clipboard.notelist.BaseNoteListFragment;

public class SearchFragment extends BaseNoteListFragment<ArchiveContract.Presenter> implements ArchiveContract.Contract {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list, container, false);
    }

    /**
     * Focus is cleared first, then the screen is left through the activity's normal back handling.
     */
    @Override
    public void closeSearch() {
        getComponent().getSearchView().clearFocus();
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * The order matters: the component inflates the menu so that getSearchView can return a view,
     * and the listeners are registered before updateSearchState expands the search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        getComponent().inflateMenu(menu);
        // The searchable configuration needs the activity's component name, so it is skipped when
        // the fragment is detached or the menu has no search view.
        if (getActivity() != null && getComponent().getSearchView() != null) {
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            getComponent().getSearchView().setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        getComponent().setSearchExpandListener(expandListener);

        if (getComponent().getSearchView() != null) {
            getComponent().getSearchView().setOnQueryTextListener(queryListener);
        }
        updateSearchState();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Expands only once the component holds a menu, that is, after onCreateOptionsMenu has
     * inflated it.
     */
    public void updateSearchState() {
        if (getComponent().getMenu() != null) {
            getComponent().expandSearch();
        }
    }

    public ArchiveContract.Presenter createSearchPresenter() {
        return new SearchPresenter(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    /**
     * Passing false keeps setQuery from triggering onQueryTextSubmit. A resulting text change can
     * still reach onQueryTextChange while the listener is attached.
     */
    @Override
    public void showQuery(String query) {
        if (getComponent().getSearchView() != null) {
            getComponent().getSearchView().setQuery(query, false);
        }
    }

    @Override
    public ArchiveContract.Presenter createPresenter() {
        return createSearchPresenter();
    }

    @Override
    public void onPause() {
        // The query listener is removed before the base teardown, so text changes while paused no
        // longer reach the presenter; onResume attaches it again.
        if (getComponent().getSearchView() != null) {
            getComponent().getSearchView().setOnQueryTextListener(null);
        }

        super.onPause();
    }

    /**
     * Mirrors onPause: the listener is restored only after the base class has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getComponent().getSearchView() != null) {
            getComponent().getSearchView().setOnQueryTextListener(queryListener);
        }
    }

    private MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            getComponent().getSearchView().onActionViewExpanded();

            ArchiveContract.Presenter presenter = (ArchiveContract.Presenter) getPresenter();
            presenter.onSearchExpanded();
            // Collapsing dropped the query listener, so it is attached again here.
            getComponent().getSearchView().setOnQueryTextListener(queryListener);

            return true;
        }

        // The listener is removed before the presenter is told, so text changes during the
        // collapse never reach onQueryChanged.
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            if (getComponent().getSearchView() != null) {
                getComponent().getSearchView().setOnQueryTextListener(null);
            }

            ArchiveContract.Presenter presenter = (ArchiveContract.Presenter) getPresenter();
            presenter.onSearchCollapsed();

            return true;
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // A submit is forwarded whether or not the search is expanded.
        @Override
        public boolean onQueryTextSubmit(String newText) {
            ArchiveContract.Presenter presenter = (ArchiveContract.Presenter) getPresenter();
            presenter.onQueryChanged(newText);
            return true;
        }

        // Changes are forwarded only while expanded. The return value is true either way, so
        // SearchView takes no default action.
        @Override
        public boolean onQueryTextChange(String s) {
            if (getComponent().isSearchExpanded()) {
                ArchiveContract.Presenter presenter = (ArchiveContract.Presenter) getPresenter();
                presenter.onQueryChanged(s);
            }
            return true;
        }
    };
}
