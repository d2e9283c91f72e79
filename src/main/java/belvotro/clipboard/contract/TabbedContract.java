/*
 * Describes category tabs: the View exposes a ViewPager and a TabLayout. Contract shows the
 * category list, selects a tab by category id and opens the editor for a Note. The presenter takes
 * a category selection by long id, a load call and a request to add a note.
 */
package belvotro.clipboard.contract;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface TabbedContract {

    interface View extends Component {
        ViewPager getViewPager();

        TabLayout getTabLayout();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void selectCategory(long catId);

        void onLoad();

        void addNote();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showCategories(List<Category> categories);

        void openEditor(Note clip);

        void setSelectedCategory(long categoryId);
    }
}
