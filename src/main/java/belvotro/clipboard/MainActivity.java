/*
 * Runs the main screen. onCreate wires the drawer toggle, the navigation items and the FAB, lets
 * the presenter show the current section and handle the launch intent, and starts the clipboard
 * listener service if monitoring is on. Drawer choices, and Back on the search section, go to the
 * presenter, which calls back into showSection to swap the fragment in content_frame. showSection
 * records the section in shownSection, which onBackPressed reads. Sort orders round-trip through
 * the presenter as query strings, and onSortOrderChanged rebuilds the menu so the checked item
 * matches the stored order. FAB clicks and FAB visibility pass between the shown fragment and the
 * view.
 */
package belvotro.clipboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import belvotro.clipboard.contract.MainContract;
import belvotro.clipboard.library.ListenerController;
import belvotro.clipboard.library.view.BaseActivity;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.presenter.MainMenuPresenter;
import belvotro.clipboard.view.dialog.OverlayPermissionDialog;
import belvotro.clipboard.view.fragment.CategoryListFragment;
import belvotro.clipboard.view.fragment.FavoriteListFragment;
import belvotro.clipboard.view.fragment.MainFragment;
import belvotro.clipboard.view.fragment.SearchFragment;
import belvotro.clipboard.view.fragment.TrashFragment;

/**
 * The launcher: toolbar, drawer with the sections, FAB, and the shown section's fragment.
 */
public class MainActivity extends BaseActivity<MainContract.View, MainContract.Presenter> implements MainContract.Contract {

    /**
     * Section whose fragment showSection placed last. It is null until the first call, and
     * onBackPressed treats Back differently only while it is SECTION_SEARCH.
     */
    private MainContract.Section shownSection;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_main);
        MainContract.View view = getComponent();
        setSupportActionBar(view.getToolbar());
        // Both description strings reuse the app name, and the toggle ties the toolbar's home
        // button to the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, view.getDrawer(), view.getToolbar(), R.string.app_name, R.string.app_name);
        view.getDrawer().addDrawerListener(toggle);
        // syncState after registering makes the toolbar icon match whether the drawer is open,
        // including after a state restore.
        toggle.syncState();
        view.getNavigationView().setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed before the item is handled, so it is not left open over the
                // new section or under SettingsActivity.
                getComponent().getDrawer().closeDrawer(GravityCompat.START);
                return onDrawerItemSelected(item.getItemId());
            }
        });
        view.getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB belongs to the activity, so a click goes to whichever fragment fills
                // content_frame at that moment. A fragment that does not implement DrawerListener
                // gets nothing, and the click is ignored.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof MainContract.DrawerListener) {
                    ((MainContract.DrawerListener) fragment).onFabClicked();
                }
            }
        });
        // The section is requested before the launch intent reaches the presenter, so anything the
        // intent triggers runs after a section has been asked for.
        getPresenter().showCurrentSection();
        getPresenter().onNewIntent(getIntent());
        // force is false, so the service starts only when the monitoring option is on, which it is
        // when never set.
        new ListenerController(getApplicationContext()).start(false);
    }

    /**
     * Maps a drawer item to a section. Returning true tells NavigationView the item was handled;
     * unknown ids give false. Settings opens a separate activity rather than a section.
     */
    private boolean onDrawerItemSelected(int id) {
        switch (id) {
            case R.id.nav_notes:
                getPresenter().navigateTo(MainContract.Section.SECTION_MAIN);
                return true;
            case R.id.nav_search:
                getPresenter().navigateTo(MainContract.Section.SECTION_SEARCH);
                return true;
            case R.id.nav_categories:
                getPresenter().navigateTo(MainContract.Section.SECTION_CATEGORY);
                return true;
            case R.id.nav_favorites:
                getPresenter().navigateTo(MainContract.Section.SECTION_FAVORITES);
                return true;
            case R.id.nav_trash:
                getPresenter().navigateTo(MainContract.Section.SECTION_TRASH);
                return true;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was launched with.
        setIntent(intent);
        getPresenter().onNewIntent(intent);
    }

    @Override
    public MainContract.View createComponent() {
        return new MainView(this);
    }

    @Override
    public MainContract.Presenter createPresenter() {
        return new MainMenuPresenter<>(this, this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The stored sort order is shown checked.
        String order = getPresenter().getSortOrder();
        // Anything other than the two date orders, including "position ASC", checks the user order
        // item. These strings must match the ones onOptionsItemSelected stores.
        int checked = order.equals("created_datetime ASC") ? R.id.date_asc
                : order.equals("created_datetime DESC") ? R.id.date_desc : R.id.user_order;
        MenuItem item = menu.findItem(checked);
        // findItem returns null when the menu holds no such item, and then nothing is checked.
        if (item != null) {
            item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This only stores the new order. The check mark follows once the presenter calls
        // onSortOrderChanged and the menu is prepared again.
        switch (item.getItemId()) {
            case R.id.user_order:
                getPresenter().setSortOrder("position ASC");
                return true;
            case R.id.date_asc:
                getPresenter().setSortOrder("created_datetime ASC");
                return true;
            case R.id.date_desc:
                getPresenter().setSortOrder("created_datetime DESC");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. On the search section it lets the presenter react and
        // then shows the current section again instead of leaving. Otherwise the default handling
        // pops the back stack or finishes.
        if (getComponent().getDrawer().isDrawerOpen(GravityCompat.START)) {
            getComponent().getDrawer().closeDrawer(GravityCompat.START);
        } else if (shownSection == MainContract.Section.SECTION_SEARCH) {
            getPresenter().onBackPressed();
            getPresenter().showCurrentSection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showOverlayPermissionDialog() {
        new OverlayPermissionDialog().show(getSupportFragmentManager(), "overlay_permission");
    }

    @Override
    public void showSection(MainContract.Section section, Bundle args, boolean addToStack) {
        Fragment fragment;
        // The default branch covers SECTION_MAIN and any section not listed.
        switch (section) {
            case SECTION_SEARCH:
                fragment = new SearchFragment();
                break;
            case SECTION_CATEGORY:
                fragment = new CategoryListFragment();
                break;
            case SECTION_FAVORITES:
                fragment = new FavoriteListFragment();
                break;
            case SECTION_TRASH:
                fragment = new TrashFragment();
                break;
            default:
                fragment = new MainFragment();
                break;
        }
        // args may be null, which leaves the fragment without arguments.
        fragment.setArguments(args);
        shownSection = section;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment);
        // Only with addToStack does Back return to the replaced fragment; without it Back cannot
        // undo the replacement.
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onSortOrderChanged() {
        // Invalidating makes the framework call onPrepareOptionsMenu again, which checks the item
        // for the new order.
        invalidateOptionsMenu();
    }

    @Override
    public void setFabVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden FAB takes no room in the layout.
        getComponent().getFab().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the activity's toolbar, drawer, navigation view and FAB, looked up by id in onInit.
     * The fields stay null until onInit has run.
     */
    private static class MainView extends BaseComponent implements MainContract.View {
        private Toolbar toolbar;
        private DrawerLayout drawer;
        private NavigationView navigationView;
        private FloatingActionButton fab;

        public MainView(MvpView host) {
            super(host);
        }

        @Override
        public void onInit() {
            toolbar = (Toolbar) findView(R.id.toolbar);
            drawer = (DrawerLayout) findView(R.id.drawer_layout);
            navigationView = (NavigationView) findView(R.id.navigation_view);
            fab = (FloatingActionButton) findView(R.id.fab_btn);
        }

        @Override
        public Toolbar getToolbar() {
            return toolbar;
        }

        @Override
        public DrawerLayout getDrawer() {
            return drawer;
        }

        @Override
        public NavigationView getNavigationView() {
            return navigationView;
        }

        @Override
        public FloatingActionButton getFab() {
            return fab;
        }
    }
}
