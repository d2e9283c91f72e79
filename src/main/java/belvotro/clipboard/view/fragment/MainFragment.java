/*
 * Hosts one ViewPager tab per category. Each page is a PageListFragment, and each tab title is the
 * category's name. onViewCreated wires the pager, the page listener and the tabs, then asks
 * CategoriesPresenter to load; the categories come back through showCategories. Paging reports the
 * selected category id to the presenter, and the presenter can move the pager with
 * setSelectedCategory. The FAB asks the presenter for a new note, which the presenter then opens
 * through openEditor, starting EditNoteActivity.
 */
package belvotro.clipboard.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import belvotro.clipboard.EditNoteActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.contract.MainContract;
import belvotro.clipboard.contract.TabbedContract;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.library.pager.FragmentListPagerAdapter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.CategoriesPresenter;

import java.util.List;

public class MainFragment extends BaseFragment<TabbedContract.View, TabbedContract.Presenter> implements
    ViewPager.OnPageChangeListener, MainContract.DrawerListener, TabbedContract.Contract {
    /**
     * Set in onViewCreated. onPageSelected, setSelectedCategory and showCategories all read it, so
     * they rely on the view having been created.
     */
    protected FragmentListPagerAdapter<Category> pagerAdapter;

    @Override
    public TabbedContract.View createComponent() {
        return createMainView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    public TabbedContract.Presenter createTabsPresenter() {
        return new CategoriesPresenter(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    @Override
    public TabbedContract.Presenter createPresenter() {
        return createTabsPresenter();
    }

    /**
     * The current tab index is saved only when the pager exists, since before view creation there
     * is no selection to keep.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getComponent().getViewPager() != null) {
            outState.putInt("selected_tab", getComponent().getViewPager().getCurrentItem());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFabClicked() {
        getPresenter().addNote();
    }

    public TabbedContract.View createMainView() {
        return new MainView(this);
    }

    /**
     * Converts the page index into a category id before reporting it, so the presenter works with
     * ids rather than positions.
     */
    @Override
    public void onPageSelected(int position) {
        ((TabbedContract.Presenter) getPresenter()).selectCategory(pagerAdapter.getItemIdAt(position));
    }

    /**
     * A negative result from positionOfId means the id is not among the current pages, and the
     * pager is left where it is.
     */
    @Override
    public void setSelectedCategory(long categoryId) {
        int position = pagerAdapter.positionOfId(categoryId);
        if (position >= 0) {
            getComponent().getViewPager().setCurrentItem(position);
        }
    }

    /**
     * Both scroll callbacks are required by OnPageChangeListener but are not needed here.
     */
    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The child fragment manager is used because the pages live inside this fragment. The tabs are
     * built from the pager only after the adapter is attached, and onLoad comes last so the
     * adapter can receive showCategories.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), new PageFragmentFactory());

        getComponent().getViewPager().setAdapter(pagerAdapter);
        getComponent().getViewPager().addOnPageChangeListener(this);
        getComponent().getTabLayout().setupWithViewPager(getComponent().getViewPager());

        ((TabbedContract.Presenter) getPresenter()).onLoad();
    }

    /**
     * The note travels to the editor under the "note_entity" extra.
     */
    @Override
    public void openEditor(Note note) {
        Intent intent = new Intent(getActivity(), EditNoteActivity.class);
        intent.putExtra("note_entity", note);
        startActivity(intent);
    }

    @Override
    public void showCategories(List<Category> categories) {
        pagerAdapter.setItems(categories);
    }

    private static class MainView extends BaseComponent implements TabbedContract.View {
        private TabLayout tabLayout;
        private ViewPager viewPager;

        public MainView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public void onInit() {
            tabLayout = (TabLayout) findView(R.id.tab_layout);
            viewPager = (ViewPager) findView(R.id.view_pager);
        }

        @Override
        public TabLayout getTabLayout() {
            return tabLayout;
        }

        @Override
        public ViewPager getViewPager() {
            return viewPager;
        }
    }

    /**
     * Adds category names as tab titles. It also remembers the primary page so that the page being
     * left can clear its selection.
     */
    private static class CategoryPagerAdapter extends FragmentListPagerAdapter<Category> {

        /**
         * The last object passed to setPrimaryItem; it is null until the first call.
         */
        private Fragment currentFragment;

        public CategoryPagerAdapter(FragmentManager fm, FragmentListPagerAdapter.FragmentFactory ff) {
            super(fm, ff);
        }

        /**
         * Falls back to the base title when no category exists at that position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Category category = getItemAt(position);
            if (category != null) {
                return category.getName();
            } else {
                return super.getPageTitle(position);
            }
        }

        /**
         * ViewPager calls this repeatedly for the same page, so the identity check limits
         * reloadPages to actual page changes. For example, swiping from tab 0 to tab 1 passes page
         * 1 while currentFragment is still page 0. Page 0 then clears its selection, and page 1
         * becomes current.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentFragment != null && currentFragment instanceof PageListFragment) {
                if (currentFragment != object) {
                    ((PageListFragment) currentFragment).reloadPages();
                }
            }
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Both argument keys receive the same id, so a page's page id equals its category id.
     */
    private static class PageFragmentFactory implements FragmentListPagerAdapter.FragmentFactory {
        @Override
        public Fragment createFragment(long id) {
            Bundle args = new Bundle();
            args.putLong("page_id", id);
            args.putLong("category_id", id);

            PageListFragment f = new PageListFragment();
            f.setArguments(args);

            return f;
        }
    }
}
