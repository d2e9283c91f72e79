/*
 * Holds an entry form made of a name field, a check box and a category spinner. The presenter
 * stores the three values through saveEntry, and Contract fills them back through showEntry in the
 * same order: name, boolean, category id. showPending shows a category string with an is-new flag
 * and an id.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;

import java.util.List;

public interface ExportContract {

    interface View extends Component {
        EditText getNameField();

        CheckBox getCheckBox();

        Spinner getCategorySpinner();
    }

    interface Presenter<V extends ClipEditContract.Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        void saveEntry(String name, boolean confirmed, long categoryId);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategories(List<Category> categories);

        void showEntry(String name, boolean confirmed, long categoryId);

        void showPending(String category, boolean isNew, long categoryId);
    }
}
