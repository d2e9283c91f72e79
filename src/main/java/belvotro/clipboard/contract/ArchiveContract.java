package belvotro.clipboard.contract;

public interface ArchiveContract extends ClipListContract {

    interface Presenter extends ClipListContract.Presenter {

        void onClearAll();

        void onQueryChanged(String query);

        void onScreenShown();
    }

    /**
     * Adds a loading indicator and a restore message to the shared list contract.
     */
    interface Contract extends ClipListContract.Contract<Presenter> {
        void showRestoreMessage(String title);

        void showLoading();
    }
}
