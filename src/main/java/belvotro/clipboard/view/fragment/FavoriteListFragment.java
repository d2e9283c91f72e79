/*
 * Shows the favorite notes using the shared note-list fragment, backed by FavoritePresenter. It
 * adds the main options menu, plus a multi-note menu whose "remove from favorites" action is
 * forwarded to the presenter before the base class handles the item.
 */
package belvotro.clipboard.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.FavoritesContract;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.presenter.FavoritePresenter;
import belvotro.clipboard.notelist.BaseNoteListFragment;

public class FavoriteListFragment extends BaseNoteListFragment<FavoritesContract.Presenter> implements FavoritesContract.Contract {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public FavoritesContract.Presenter createFavoritePresenter()
    {
        return new FavoritePresenter(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    /**
     * The menu is inflated through the activity's inflater rather than one passed in.
     */
    @Override
    protected void inflateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_multiple_notes_fav, menu);
    }

    /**
     * super runs after the favorites action as well, so the base class sees every selected item,
     * including this one.
     */
    @Override
    protected void onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_from_favorite) {
            ((FavoritesContract.Presenter) getPresenter()).removeFromFavorites();
        }
        super.onMenuItemSelected(item);
    }

    @Override
    public FavoritesContract.Presenter createPresenter() {
        return createFavoritePresenter();
    }
}
