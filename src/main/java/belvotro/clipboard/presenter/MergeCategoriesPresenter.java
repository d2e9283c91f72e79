/*
 * Feeds a merge dialog. It loads the categories under loader id -800, and once they arrive it
 * shows them together with the remembered separator, delete-sources flag and target category.
 * onCreate reads the separator and flag from preferences and the category from saved state.
 * saveEntry writes the separator and flag back to preferences and hands all three values to the
 * view as pending. The loader is started only by restoreState.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ExportContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;

import java.util.List;

public class MergeCategoriesPresenter extends BasePresenter<ExportContract.Contract> implements LoaderManager.LoaderCallbacks<List<Category>>, ExportContract.Presenter {

    /**
     * mergeSeparator and deleteSources hold these defaults only until onCreate reads the stored
     * preferences. categoryId stays -1 unless a saved bundle supplies one.
     */
    private int mergeLoaderId = -800;
    private String mergeSeparator = "";
    private boolean deleteSources = true;
    private long categoryId = -1;

    public MergeCategoriesPresenter(ExportContract.Contract view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        if (id == mergeLoaderId) {
            return new MergeCategoryLoader(appContext, new CategoryDao(getContext()));
        }

        return null;
    }

    @Override
    public void restoreState(Bundle state) {
        // initLoader keeps an existing loader with this id, so the state bundle matters only when
        // the loader is first created, and onCreateLoader does not read it.
        getLoaderManager().initLoader(mergeLoaderId, state, this);
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        if (loader.getId() == mergeLoaderId) {
            getView().showCategories(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        if (loader.getId() == mergeLoaderId) {
            getView().showCategories(data);
            // The entry values are sent after the list on every load. They reflect what onCreate
            // read, because saveEntry does not update these fields.
            getView().showEntry(mergeSeparator, deleteSources, categoryId);
        }
    }

    @Override
    public void saveEntry(String separator, boolean deleteSources, long categoryId) {
        Preferences prefs = new Preferences(getContext());
        // Only the separator and the flag are persisted; the category id is passed on to
        // showPending and nowhere else.
        prefs.setString(R.string.opt_merge_separator, separator);
        prefs.setBoolean(R.string.opt_merge_delete_sources, deleteSources);

        getView().showPending(separator, deleteSources, categoryId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences pref = new Preferences(getContext());
        // Preferences are read after the base onCreate, and the resource defaults apply when
        // nothing is stored.
        mergeSeparator = pref.getString(R.string.opt_merge_separator, R.string.opt_default_merge_separator);
        deleteSources = pref.getBoolean(R.string.opt_merge_delete_sources, R.bool.opt_default_merge_delete_sources);

        if (savedInstanceState != null) {
            // Bundle.getLong returns 0 when the "category" key is absent, so a bundle without it
            // gives 0 here rather than -1.
            categoryId = savedInstanceState.getLong("category");
        }

    }

    private static class MergeCategoryLoader extends ContentLoader<CategoryRepository, Category> {

        public MergeCategoryLoader(Context context, CategoryRepository categories) {
            super(context, categories);
        }

        @Override
        protected List<Category> queryData(CancellationSignal signal) {
            // Returns whatever source.query gives, with the cancellation signal passed through.
            return source.query(signal);
        }
    }
}
