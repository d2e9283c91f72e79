/*
 * Loads categories for the view through a loader with id -500. createLoader takes the category to
 * leave out from the arguments, and ExcludeLoader asks the repository either for all categories
 * except that one or for all of them. The load callbacks ignore loaders with any other id.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.contract.CategoryListContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;

import java.util.List;

/**
 * Presenter that loads the list of categories, optionally leaving one category out.
 */
public class ExcludeListPresenter extends BasePresenter<CategoryListContract.Contract>
        implements LoaderManager.LoaderCallbacks<List<Category>>, CategoryListContract.Presenter {

    private int loaderId = -500;

    public ExcludeListPresenter(CategoryListContract.Contract view,
                                Context context,
                                LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void restoreState(Bundle args) {
        // initLoader passes args only when it creates a new loader; if one with this id exists,
        // its original excluded category stays in effect.
        getLoaderManager().initLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() == loaderId) {
            // A null list clears what the view shows once the loader's data is being released.
            getView().showCategories(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> categories) {
        if (loader.getId() == loaderId) {
            getView().showCategories(categories);
        }
    }

    public ExcludeLoader createLoader(int id, Bundle args) {
        if (id == loaderId) {
            Category excludingEntity = null;
            // Without "exclude_entity", excludingEntity stays null and the loader returns every
            // category.
            if (args != null && args.containsKey("exclude_entity")) {
                excludingEntity = (Category) args.getSerializable("exclude_entity");
            }
            return new ExcludeLoader(appContext, new CategoryDao(getContext()), excludingEntity);
        }
        return null;
    }

    private static class ExcludeLoader extends ContentLoader<CategoryRepository, Category> {

        private Category excludedEntity;

        public ExcludeLoader(Context context, CategoryRepository source, Category category) {
            super(context, source);
            this.excludedEntity = category;
        }

        @Override
        protected List<Category> queryData(CancellationSignal cancellationSignal) {
            if (excludedEntity != null) {
                // The cancellation signal is passed to the repository so a cancelled load can stop
                // the query.
                return source.listExcluding(cancellationSignal, excludedEntity);
            } else {
                return source.query(cancellationSignal);
            }
        }
    }
}
