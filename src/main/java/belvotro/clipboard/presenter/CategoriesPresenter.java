/*
 * Loads the category list through the loader manager under loader id -10, passes it to the tabbed
 * view, and tracks which category is selected so that new notes are created in it. onLoad starts
 * the loader, and onLoadFinished and onLoaderReset forward the list, or null, to the view.
 * selectCategory and the first finished load set selectedCategoryId, which addNote reads. The
 * selection survives recreation through the saved-state bundle, written in onSaveInstanceState and
 * read in onCreate before the base class runs.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import belvotro.clipboard.contract.TabbedContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;

import java.util.List;

public class CategoriesPresenter extends BasePresenter<TabbedContract.Contract> implements LoaderManager.LoaderCallbacks<List<Category>>, TabbedContract.Presenter {

    /**
     * -1 means no category has been chosen yet; in that case onLoadFinished adopts the id of the
     * first loaded category.
     */
    private long selectedCategoryId = -1;

    public CategoriesPresenter(TabbedContract.Contract view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createCategoriesLoader(id, args);
    }

    @Override
    public void onLoad() {
        // initLoader reuses a live loader with id -10 if there is one, so calling onLoad again
        // does not start a fresh query.
        getLoaderManager().initLoader(-10, Bundle.EMPTY, this);
    }

    @Override
    public void selectCategory(long categoryId) {
        selectedCategoryId = categoryId;
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        if (loader.getId() == -10) {
            getView().showCategories(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        if (loader.getId() == -10) {
            getView().showCategories(data);

            // A remembered selection, for example 12 restored from saved state, is passed back to
            // the view after every load so that the view can select it again.
            if (selectedCategoryId != -1) {
                getView().setSelectedCategory(selectedCategoryId);
            } else if (data != null && data.size() > 0) {
                // No page chosen yet: the pager shows the first one.
                selectedCategoryId = data.get(0).getId();
            }
        }
    }

    /**
     * Any id other than -10 yields null. The loader reads categories through a CategoryDao built
     * on the presenter context.
     */
    public ContentLoader<CategoryRepository, Category> createCategoriesLoader(int id, Bundle args) {
        if (id == -10) {
            ContentLoader<CategoryRepository, Category> loader = new ContentLoader<>(getContext(), new CategoryDao(getContext()));
            return loader;
        }

        return null;
    }

    @Override
    public void addNote() {
        Note note = new Note();
        // Before any load or selection has happened, this id is still -1.
        note.setCategoryId(selectedCategoryId);

        getView().openEditor(note);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        args.putLong("selected_category_id", selectedCategoryId);
        super.onSaveInstanceState(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is restored before super.onCreate runs, so it is already in place during base
        // setup.
        if (savedInstanceState != null) {
            selectedCategoryId = savedInstanceState.getLong("selected_category_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Tears down loader -10 so that no further results reach this presenter.
        getLoaderManager().destroyLoader(-10);
    }
}
