package belvotro.clipboard.contract;

public interface FavoritesContract extends ClipListContract {

    interface Presenter extends ClipListContract.Presenter {
        void removeFromFavorites();
    }

    /**
     * Binds the shared list contract to this Presenter, so removeFromFavorites can be reached from
     * the view.
     */
    interface Contract extends ClipListContract.Contract<Presenter> {

    }
}
