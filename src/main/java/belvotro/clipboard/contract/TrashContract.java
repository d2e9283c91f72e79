package belvotro.clipboard.contract;

import belvotro.clipboard.model.Note;

import java.util.List;

public interface TrashContract extends ClipListContract {

    /**
     * Restore, purge and export each have a matching show...Result on the contract below.
     */
    interface Presenter extends ClipListContract.Presenter {
        void onTrashOpened();

        void onEmptyTrash();

        void onRestoreAll();

        void restoreClips(List<Note> clips);

        void shareTrashClips(List<Note> clips);

        void purgeClips(List<Note> clips);

        void moveTrashClips(List<Note> clips);

        void exportClips(List<Note> clips);
    }

    interface Contract extends ClipListContract.Contract<Presenter> {
        void showRestoreResult(List<Note> restored);

        void showPurgeResult(List<Note> purged);

        void showExportResult(List<Note> exported);
    }

    /**
     * Adds per-row purge and restore to the shared adapter, both addressed by index.
     */
    interface Adapter extends ClipListContract.Adapter {

        void onItemPurged(int index);

        void onItemRestored(int index);
    }
}
