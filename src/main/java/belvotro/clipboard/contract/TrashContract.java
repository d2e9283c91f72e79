/*
 * Extends the shared clip list for the trash. The presenter adds restore and purge for the
 * selection, cleaning of the whole trash, restore and purge for a given list, and an undo for each
 * of these. Contract reports each result with a list of notes, and Adapter adds purge and restore
 * for a single index.
 */
package belvotro.clipboard.contract;

import belvotro.clipboard.model.Note;

import java.util.List;

public interface TrashContract extends ClipListContract {

    /**
     * Restore, purge and clean each have a matching show...Result on the contract below.
     */
    interface Presenter extends ClipListContract.Presenter {
        void restoreSelected();

        void purgeSelected();

        void cleanTrash();

        void restoreClips(List<Note> clips);

        void undoPurge(List<Note> clips);

        void purgeClips(List<Note> clips);

        void undoClean(List<Note> clips);

        void undoRestore(List<Note> clips);
    }

    interface Contract extends ClipListContract.Contract<Presenter> {
        void showRestoreResult(List<Note> restored);

        void showPurgeResult(List<Note> purged);

        void showCleanResult(List<Note> exported);
    }

    interface Adapter extends ClipListContract.Adapter {

        void onItemPurged(int index);

        void onItemRestored(int index);
    }
}
