package belvotro.clipboard.contract;

public interface ArchiveContract extends ClipListContract {

    interface Presenter extends ClipListContract.Presenter {

        void onSearchCollapsed();

        void onQueryChanged(String query);

        void onSearchExpanded();
    }

    /**
     * Adds closing the search and showing its query to the shared list contract.
     */
    interface Contract extends ClipListContract.Contract<Presenter> {
        void showQuery(String query);

        void closeSearch();
    }
}
