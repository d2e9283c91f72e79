/*
 * Declares the category management screen as four parts: a View that exposes a RecyclerView, a
 * Presenter for Category-level requests, a Contract whose show methods render categories, the
 * editor, the default-category warning, the move-target chooser and the deleted notice, and an
 * Adapter for row gestures. Contract binds MvpView to this file's View and Presenter, and
 * Presenter is bounded by Contract, so each type refers to the other.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface BookmarkListContract {

    interface View extends Component {
        RecyclerView getRecyclerView();
    }

    /**
     * The type parameter must be this file's Contract, while Contract itself names Presenter
     * without a type argument.
     */
    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        void editCategory(Category category);

        /**
         * moveCategory gives a single target position, while deleteCategory takes the category
         * and the one its notes move to.
         */
        void moveCategory(Category category, int position);

        void deleteCategory(Category category, Category target);

        void restoreCategory(Category category, List<Note> clips);

        void setDefaultCategory(Category category);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategories(List<Category> categories);

        void showCategoryEditor(Category category);

        void showDefaultCategoryWarning(Category category);

        void showMoveTargetChooser(Category category);

        /**
         * showCategoryDeleted pairs the clips with their category, matching the arguments of
         * restoreCategory.
         */
        void showCategoryDeleted(Category category, List<Note> clips);
    }

    /**
     * Adapter methods take int positions into the adapter's list rather than Category objects.
     * startDrag takes a RecyclerView holder, the same widget type the View exposes.
     */
    interface Adapter extends ItemModel<Category> {

        void onItemMoved(int position, int newPosition);

        void onItemClicked(int position);

        void startDrag(RecyclerView.ViewHolder holder);

        void onDeleteClick(int index);

        void onDefaultClick(int position);
    }
}
