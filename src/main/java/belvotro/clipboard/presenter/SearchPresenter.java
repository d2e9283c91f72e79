/*
 * Runs a note search for an archive view on top of NoteListPresenter. The query text comes from a
 * "query" intent extra, from saved state, or from onQueryChanged, which stores it and restarts the
 * base loader. createLoader reads the query from the field rather than from the loader arguments,
 * so the field must hold the new text before the restart. The query is shown again when the search
 * field expands, and it is saved with the instance state.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.notelist.NoteListPresenter;
import belvotro.clipboard.contract.ArchiveContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;

import java.util.List;

public class SearchPresenter extends NoteListPresenter<ArchiveContract.Contract> implements ArchiveContract.Presenter {

    /**
     * Empty until an intent extra, saved state or a query change sets it.
     */
    private String query = "";

    public SearchPresenter(ArchiveContract.Contract view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public void onSearchExpanded() {
        getView().showQuery(query);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The base class sees the intent before the null check here, including when it is null.
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }

        if (intent.hasExtra("query")) {
            // Only an intent that carries the extra replaces the query, and doing so does not
            // restart the loader by itself.
            query = intent.getStringExtra("query");
        }
    }

    @Override
    public void onQueryChanged(String query) {
        this.query = query;
        // The arguments are null both for getLoaderId and for the loader itself; the query reaches
        // the loader through the field set just above.
        loaderManager.restartLoader(getLoaderId(null), null, this);
    }

    @Override
    public ContentLoader<NoteRepository, Note> createLoader(int id, Bundle args) {
        if (id == getLoaderId(args)) {
            ContentLoader<NoteRepository, Note> loader = new SearchNotesLoader(appContext, new NoteDao(appContext), query);
            return loader;
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putString("query", query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored only when the key exists, so an earlier value survives a bundle without it.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("query"))) {
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public void onSearchCollapsed() {
        getView().closeSearch();
    }

    private static class SearchNotesLoader extends ContentLoader<NoteRepository, Note> {

        private String searchQuery;

        public SearchNotesLoader(Context context, NoteRepository source, String searchQuery) {
            super(context, source);
            this.searchQuery = searchQuery;
        }

        @Override
        protected List<Note> queryData(CancellationSignal signal) {
            // The query is fixed at construction, so each new query needs a restarted loader.
            return source.searchNotes(searchQuery, signal);
        }
    }
}
