/*
 * Loads a list of Action items for a history view through the loader manager, using loader id
 * -20000. restoreState restarts that loader with the given bundle, and createItemLoader turns the
 * bundle into an ItemListLoader. Finished results reach the view as the action list, and a reset
 * sends null.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import belvotro.clipboard.contract.HistoryContract;
import belvotro.clipboard.library.action.Action;
import belvotro.clipboard.library.loader.ItemListLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Note;

import java.util.List;

public class ItemPickerPresenter extends BasePresenter<HistoryContract.Contract> implements LoaderManager.LoaderCallbacks<List<Action>>, HistoryContract.Presenter {

    private int loaderId = -20000;

    public ItemPickerPresenter(HistoryContract.Contract view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createItemLoader(id, args);
    }

    @Override
    public void restoreState(Bundle args) {
        // restartLoader drops any running loader with this id and builds a new one from args, so
        // each call reloads with the new arguments.
        getLoaderManager().restartLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader<List<Action>> loader) {
        // Both callbacks return early when the view is gone, so results that arrive after it
        // detaches are dropped.
        if (getView() == null) {
            return;
        }

        if (loader.getId() == loaderId) {
            getView().showActions(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Action>> loader, List<Action> data) {
        if (getView() == null) {
            return;
        }

        if (loader.getId() == loaderId) {
            getView().showActions(data);
        }
    }


    public ItemListLoader createItemLoader(int id, Bundle args) {
        if (id == loaderId) {
            // The note comes from the "entity" entry and the flag from "external_dialog", which is
            // false when absent. Both are passed to ItemListLoader unchanged.
            Note changed = (Note) args.getSerializable("entity");
            boolean sameHistory = args.getBoolean("external_dialog", false);
            return new ItemListLoader<>(getContext(), changed, sameHistory);
        }

        return null;
    }

}
