package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;
import belvotro.clipboard.library.view.base.BaseView;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Item;

import java.util.List;

public interface BookmarkListContract {

    interface View extends BaseView {
        RecyclerView getRecyclerView();
    }

    /**
     * Generic over Contract, so the presenter can call the view methods below without a cast.
     */
    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        void onCategoryClicked(Category category);

        /**
         * onCategoryMoved gives a single target position, while swapCategories exchanges two
         * categories directly.
         */
        void onCategoryMoved(Category category, int position);

        void swapCategories(Category first, Category second);

        void onClipsLoaded(Category category, List<Item> clips);

        void onCategoryLongClicked(Category category);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategories(List<Category> categories);

        void addCategory(Category category);

        void removeCategory(Category category);

        void showCategory(Category category);

        /**
         * showClips pairs the clips with their category, matching the arguments of onClipsLoaded.
         */
        void showClips(Category category, List<Item> clips);
    }

    /**
     * Adapter callbacks report row positions, while the presenter methods above take Category
     * objects.
     */
    interface Adapter extends ItemModel<Category> {

        void onItemMoved(int position, int newPosition);

        void onItemSwiped(int position);

        void startDrag(RecyclerView.w holder);

        void onItemClicked(int index);

        void onItemLongClick(int position);
    }
}
