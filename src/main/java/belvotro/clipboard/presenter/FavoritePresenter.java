/*
 * Reuses the note-list presenter's list, selection and view handling but supplies its own loader,
 * which lists favorite notes through NoteDao. createLoader builds that loader only for the id
 * getLoaderId reports for the same arguments and returns null for any other id.
 * removeFromFavorites works only on the selection state and then confirms with a toast.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.notelist.NoteListPresenter;
import belvotro.clipboard.contract.FavoritesContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;

import java.util.List;

public class FavoritePresenter extends NoteListPresenter<FavoritesContract.Contract>
        implements FavoritesContract.Presenter {

    public FavoritePresenter(FavoritesContract.Contract view, Context context,
                             LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public void removeFromFavorites() {
        // All items are deselected first, then the selection is cleared, before the confirmation
        // toast is shown.
        setAllSelected(false);
        clearSelection();
        getView().showToast(R.string.notes_successfully_removed_from_favorites);
    }
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    /**
     * Creates the loader of favorite notes.
     */
    @Override
    public ContentLoader<NoteRepository, Note> createLoader(int id, Bundle args) {
        if (id == getLoaderId(args)) {
            // Both the loader and its NoteDao get the application context, not the screen's.
            return new FavoriteLoader(appContext, new NoteDao(appContext));
        }
        return null;
    }

    private static class FavoriteLoader extends ContentLoader<NoteRepository, Note> {

        public FavoriteLoader(Context context, NoteRepository source) {
            super(context, source);
        }

        @Override
        protected List queryData(CancellationSignal cancellationSignal) {
            return source.listFavorites(cancellationSignal);
        }
    }

}
