package belvotro.clipboard.contract;

import belvotro.clipboard.model.Item;

import java.util.List;

public interface TrashContract extends ClipListContract {

    /**
     * Restore, purge and export each have a matching show...Result on the contract below.
     */
    interface Presenter extends ClipListContract.Presenter {
        void onTrashOpened();

        void onEmptyTrash();

        void onRestoreAll();

        void restoreClips(List<Item> clips);

        void shareTrashClips(List<Item> clips);

        void copyTrashClips(List<Item> clips);

        void purgeClips(List<Item> clips);

        void moveTrashClips(List<Item> clips);

        void exportClips(List<Item> clips);
    }

    interface Contract extends ClipListContract.Contract<Presenter> {
        void showRestoreResult(List<Item> restored);

        void showPurgeResult(List<Item> purged);

        void showExportResult(List<Item> exported);
    }

    /**
     * Adds per-row purge and restore to the shared adapter, both addressed by index.
     */
    interface Adapter extends ClipListContract.Adapter {

        void onItemPurged(int index);

        void onItemRestored(int index);
    }
}
