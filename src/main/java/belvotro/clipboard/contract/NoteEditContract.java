/*
 * Describes a small note editor. The View exposes a note EditText and a favorite CheckBox, the
 * presenter takes text changes, favorite toggling, save and discard, and Contract only shows a
 * Category.
 */
package belvotro.clipboard.contract;

import android.widget.CheckBox;
import android.widget.EditText;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;

public interface NoteEditContract {

    interface View extends Component {
        EditText getNoteField();

        CheckBox getFavoriteBox();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void onTextChanged(String text);

        void save();

        void setFavorite(boolean favorite);

        void discard();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategory(Category category);
    }
}
