package belvotro.clipboard.contract;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Menu;
import android.widget.TextView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.base.BaseView;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Item;

public interface ItemInfoContract {

    interface View extends BaseView {
        TextView getSourceLabel();

        TextView getCountLabel();

        TextView getDateLabel();

        TextView getContentLabel();

        AppCompatCheckBox getFavoriteBox();

        FloatingActionButton getFab();

        void inflateMenu(Menu menu);
    }

    /**
     * Of these callbacks, only assignCategory takes the Item explicitly.
     */
    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void onLoad();

        void setFavorite(boolean favorite);

        void assignCategory(Item item, Category category);

        void setArchived(boolean archived);

        void onEditClicked();

        void onCopyClicked();

        void onShareClicked();

        void onTagClicked();

        void onReminderClicked();

        void onDeleteClicked();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showDetails(String source, String note);

        void setFavoriteState(boolean favorite);

        void showClip(Item item);

        /**
         * Shows the item together with a category, while showClip shows the item alone.
         */
        void showClipWithCategory(Item item, Category category);

        void showClipMoved(Item item);

        void showClipCopied(Item item);
    }
}
