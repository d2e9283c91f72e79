/*
 * Shows the notes of one category in a list view, building on NoteListPresenter's loading and
 * delivery. createLoader reads the category id from the loader arguments, keeps it in categoryId
 * and hands it to a CategoryNotesLoader, which queries NoteDao for that category. On each finished
 * load it first sets whether the view allows drag reordering, based on the stored notes order, and
 * then passes the data on to the base class.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.notelist.NoteListPresenter;
import belvotro.clipboard.contract.ClipListContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;

import java.util.List;

public class CategoryNotesPresenter extends NoteListPresenter<ClipListContract.Contract> {

    /**
     * Set only when a loader is created, and written out in onSaveInstanceState.
     */
    private long categoryId = 0;

    public CategoryNotesPresenter(ClipListContract.Contract<ClipListContract.Presenter> view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<List<Note>> loader, List<Note> data) {
        Preferences prefs = new Preferences(getContext());

        // Drag starts out disabled and is enabled only when the stored order is exactly "position
        // ASC", which is also the default when nothing is stored. Any other stored order string
        // leaves drag off.
        getView().setDragEnabled(false);

        String order = prefs.getString(R.string.opt_notes_order, "position ASC");

        if (order.equals("position ASC")) {
            getView().setDragEnabled(true);
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    public ContentLoader<NoteRepository, Note> createLoader(int loaderId, Bundle args) {
        // getLoaderId(args) comes from the base class, and ids that don't match it yield null. The
        // category id must be present in args under "category_id".
        if (loaderId == getLoaderId(args)) {
            categoryId = args.getLong("category_id");
            ContentLoader<NoteRepository, Note> loader = new CategoryNotesLoader(appContext, new NoteDao(appContext), categoryId);
            return loader;
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        // The same id is written under both "page_id" and "category_id".
        args.putLong("page_id", categoryId);
        args.putLong("category_id", categoryId);
        super.onSaveInstanceState(args);
    }

    private static class CategoryNotesLoader extends ContentLoader<NoteRepository, Note> {

        private long categoryId;

        public CategoryNotesLoader(Context context, NoteRepository source, long categoryId) {
            super(context, source);
            this.categoryId = categoryId;
        }

        @Override
        protected List<Note> queryData(CancellationSignal signal) {
            return source.listInCategory(categoryId, signal);
        }
    }
}
