/*
 * Presenter for the trash. A loader lists the trashed notes, and each action changes them through
 * NoteDao, then passes the same list to the view, which can hand it back to the matching undo.
 * Actions on the selection first copy the selection and clear it, so undo works on a snapshot
 * after the selection is gone.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.contract.TrashContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;
import belvotro.clipboard.notelist.NoteListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the trash. Restores notes or deletes them for good, and each can be undone: a
 * restore by storing the notes back as they were, a delete by inserting them again.
 */
public class NoteListPresenterImpl extends NoteListPresenter<TrashContract.Contract>
        implements TrashContract.Presenter {

    public NoteListPresenterImpl(TrashContract.Contract view, Context context,
                                 LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    /**
     * Creates the loader of trashed notes.
     */
    @Override
    public ContentLoader<NoteRepository, Note> createLoader(int id, Bundle args) {
        // Only the loader id this presenter uses gets a TrashLoader, built on the application
        // context; any other id gets null.
        if (id == getLoaderId(args)) {
            return new TrashLoader(appContext, new NoteDao(appContext));
        }
        return null;
    }

    // Restore the selected notes
    @Override
    public void restoreSelected() {
        restoreClips(takeSelection());
    }

    // Delete the selected notes for good
    @Override
    public void purgeSelected() {
        purgeClips(takeSelection());
    }

    // Clean the trash: every trashed note is deleted for good
    @Override
    public void cleanTrash() {
        NoteDao dao = new NoteDao(getContext());
        // null passes no cancellation signal. The list is read before the delete so the view gets
        // the notes for undoClean.
        List<Note> notes = dao.listDeleted(null);
        dao.deleteAll(notes, true);
        getView().showCleanResult(notes);
    }

    @Override
    public void restoreClips(List<Note> notes) {
        // The passed notes are not changed here, so they can go back to undoRestore.
        new NoteDao(getContext()).setDeleted(notes, false);
        getView().showRestoreResult(notes);
    }

    @Override
    public void purgeClips(List<Note> notes) {
        new NoteDao(getContext()).deleteAll(notes, true);
        getView().showPurgeResult(notes);
    }

    // Undo of a restore: the notes still hold their trashed state and date
    @Override
    public void undoRestore(List<Note> notes) {
        // Saving the notes as passed writes back the state they had before the restore.
        new NoteDao(getContext()).saveAll(notes, true);
    }

    // Undo of a delete for good
    @Override
    public void undoPurge(List<Note> notes) {
        insertAgain(notes);
    }

    // Undo of cleaning the trash
    @Override
    public void undoClean(List<Note> notes) {
        insertAgain(notes);
    }

    private void insertAgain(List<Note> notes) {
        NoteDao dao = new NoteDao(getContext());
        for (Note note : notes) {
            // Each row is gone, so the note is marked new before saving. This changes the passed
            // objects themselves.
            note.markNew();
            dao.save(note);
        }
    }

    private List<Note> takeSelection() {
        // Copied before clearing, because the map's values view would empty with the map.
        // notifySelectionChanged(false) follows the clearing.
        List<Note> selection = new ArrayList<>(getSelectedNotes().values());
        getSelectedNotes().clear();
        notifySelectionChanged(false);
        return selection;
    }

    private static class TrashLoader extends ContentLoader<NoteRepository, Note> {

        public TrashLoader(Context context, NoteRepository source) {
            super(context, source);
        }

        @Override
        protected List<Note> queryData(CancellationSignal cancellationSignal) {
            // The signal lets the query be abandoned when the load is cancelled.
            return source.listDeleted(cancellationSignal);
        }
    }
}
