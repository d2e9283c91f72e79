/*
 * Describes an item info screen. The View exposes date, body, category and title labels, a
 * favorite check box, a FAB and menu inflation. The presenter reacts to load, menu creation and
 * clicks, and takes favorite and category changes. Contract answers with print, share, favorite
 * state, the editor and actions.
 */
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
        TextView getDateLabel();

        TextView getBodyLabel();

        TextView getCategoryLabel();

        TextView getTitleLabel();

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

        /**
         * assignCategory receives both the Note and the target Category, the same pair that
         * showClipWithCategory receives on Contract.
         */
        void assignCategory(Note item, Category category);

        void onCopyClicked(boolean close);

        void onMenuCreated();

        void onShareClicked();

        void onPrintClicked();

        void onTagClicked();

        void onEditClicked();

        void onFabClicked();
    }

    interface Contract extends MvpView<View, Presenter> {
        /**
         * printNote takes the title and body as separate strings, while shareNote takes the whole
         * Note.
         */
        void printNote(String title, String body);

        void setFavoriteState(boolean favorite);

        void shareNote(Note item);

        /**
         * Shows the item together with its category.
         */
        void showClipWithCategory(Note item, Category category);

        void showActions(Note item);

        void openEditor(Note item);
    }
}
