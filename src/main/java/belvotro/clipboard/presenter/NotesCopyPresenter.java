/*
 * Lets the user pick a note and copies it to the system clipboard. restoreState starts loader
 * -550, which reads the list through NoteDao.listRecent. Finished results reach the view as the
 * clip list, and a reset sends null. Picking a note copies its body, labelled with its title, then
 * shows a confirmation toast and closes the view.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.SelectionContract;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;

import java.util.List;

public class NotesCopyPresenter extends BasePresenter<SelectionContract.Contract> implements LoaderManager.LoaderCallbacks<List<Note>>, SelectionContract.Presenter {

    /**
     * Only callbacks carrying this id touch the view. onCreateLoader returns null for any other
     * id.
     */
    private int loaderId = -550;

    public NotesCopyPresenter(SelectionContract.Contract view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader<List<Note>> onCreateLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new AllNotesLoader(appContext, new NoteDao(getContext()));
        }

        return null;
    }

    @Override
    public void restoreState(Bundle args) {
        // initLoader reuses a live loader with this id, so a repeated call gets the existing
        // loader instead of creating a new one.
        getLoaderManager().initLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader<List<Note>> loader) {
        if (loader.getId() == loaderId) {
            getView().showClips(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Note>> loader, List<Note> data) {
        if (loader.getId() == loaderId) {
            getView().showClips(data);
        }
    }

    @Override
    public void onClipSelected(Note note) {
        ClipboardHelper helper = new ClipboardHelper(getContext());
        // The note body is the copied text and its title is passed as the clip label. The
        // confirmation toast is requested before the view is closed.
        helper.copyToClipboard(note.getBody(), note.getTitle());

        getView().showToast(R.string.confirmation_text_copied);
        getView().close();
    }

    private static class AllNotesLoader extends ContentLoader<NoteRepository, Note> {

        public AllNotesLoader(Context context, NoteRepository notes) {
            super(context, notes);
        }

        @Override
        protected List<Note> queryData(CancellationSignal signal) {
            return source.listRecent(signal);
        }
    }
}
