package belvotro.clipboard.contract;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Menu;
import android.widget.TextView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

public interface ItemInfoContract {

    interface View extends Component {
        TextView getSourceLabel();

        TextView getCountLabel();

        TextView getDateLabel();

        TextView getContentLabel();

        AppCompatCheckBox getFavoriteBox();

        FloatingActionButton getFab();

        void inflateMenu(Menu menu);
    }

    /**
     * Of these callbacks, only assignCategory takes the Note explicitly.
     */
    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void onLoad();

        void setFavorite(boolean favorite);

        void assignCategory(Note item, Category category);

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

        void showClip(Note item);

        /**
         * Shows the item together with a category, while showClip shows the item alone.
         */
        void showClipWithCategory(Note item, Category category);

        void showClipMoved(Note item);

        void showClipCopied(Note item);
    }
}
