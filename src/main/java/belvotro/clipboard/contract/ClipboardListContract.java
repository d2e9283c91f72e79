/*
 * Describes a clip list that shows a keyboard view, a category button and a sort button. The
 * Adapter forwards item clicks by index, and the Presenter takes view-mode, category and
 * sort-order changes. Contract shows clips, categories and the view mode. The sort order is a
 * String that is both set on and read back from the presenter.
 */
package belvotro.clipboard.contract;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface ClipboardListContract {

    interface View extends Component {
        RecyclerView getRecyclerView();

        KeyboardView getKeyboardView();

        Button getCategoryButton();

        ImageButton getSortButton();

        LinearLayout getEmptyView();
    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        void toggleViewMode();

        void onCategorySelected(Category category);

        void setSortOrder(String sortOrder);

        /**
         * This is the only getter on the presenter; the view reads the current sort order back
         * from it.
         */
        String getSortOrder();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClips(List<Note> clips);

        /**
         * The view mode is a plain int, not an enum, so the valid values are whatever the
         * presenter and the view agree on.
         */
        void showViewMode(int viewMode);

        void showCategories(List<Category> categories);
    }

    /**
     * Unlike ClipListContract.Adapter, this adapter forwards only item clicks.
     */
    interface Adapter extends ItemModel<Note> {
        void onItemClick(int index);
    }
}
