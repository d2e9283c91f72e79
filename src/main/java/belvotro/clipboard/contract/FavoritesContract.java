package belvotro.clipboard.contract;

public interface FavoritesContract extends ClipListContract {

    interface Presenter extends ClipListContract.Presenter {
        void onFavoritesOpened();
    }

    /**
     * Binds the shared list contract to this Presenter, so onFavoritesOpened can be reached from
     * the view.
     */
    interface Contract extends ClipListContract.Contract<Presenter> {

    }
}
