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

        Button getActionButton();

        ImageButton getBackButton();

        LinearLayout getBottomBar();
    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        void onLoad();

        void onCategorySelected(Category category);

        void onSearch(String query);

        /**
         * This is the only getter on the presenter; the view reads the current query back from it.
         */
        String getSearchQuery();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClips(List<Note> clips);

        void scrollTo(int index);

        void showCategories(List<Category> categories);
    }

    /**
     * Unlike ClipListContract.Adapter, this adapter forwards only long presses.
     */
    interface Adapter extends ItemModel<Note> {
        void onItemLongPress(int index);
    }
}
