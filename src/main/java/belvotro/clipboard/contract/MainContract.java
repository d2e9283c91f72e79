/*
 * Declares the top-level navigation contract. Section enumerates the screens, and the View exposes
 * the toolbar, drawer, navigation view and FAB. The presenter can navigate to a Section or show
 * one with a Bundle of arguments and a back-stack flag, and Contract's showSection mirrors the
 * second. The sort order passes through the presenter as a String, and onSortOrderChanged tells
 * the view.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;

public interface MainContract {

    /**
     * Each constant's ordinal follows this declaration order, so reordering the constants changes
     * any value that depends on ordinal().
     */
    enum Section {
        SECTION_MAIN,
        SECTION_SEARCH,
        SECTION_CATEGORY,
        SECTION_FAVORITES,
        SECTION_TRASH
    }

    interface View extends Component {
        Toolbar getToolbar();

        DrawerLayout getDrawer();

        NavigationView getNavigationView();

        FloatingActionButton getFab();
    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        String getSortOrder();

        void navigateTo(Section section);

        void setSortOrder(String sortOrder);

        void showSection(Section section, Bundle args, boolean addToStack);

        void onBackPressed();

        void showCurrentSection();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showOverlayPermissionDialog();

        void showSection(Section section, Bundle args, boolean addToStack);

        void onSortOrderChanged();

        void setFabVisible(boolean visible);
    }

    /**
     * FAB clicks are reported through their own listener, kept apart from View and Presenter.
     */
    interface DrawerListener {
        void onFabClicked();
    }
}
