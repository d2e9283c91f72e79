/*
 * Describes a category list shown in a ListView with a message TextView beside it: the Presenter
 * only restores state from a Bundle, and Contract adds one method that shows a List of Category
 * objects.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;

import java.util.List;

public interface CategoryListContract {

    interface View extends Component {
        ListView getCategoryList();

        TextView getMessageLabel();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategories(List<Category> categories);
    }
}
