/*
 * Shows notes by category in a clipboard list view, running two loaders by hand rather than
 * through a LoaderManager. restoreState starts the category loader. Its callback shows the
 * categories and picks a default one to select. Selecting a category stores it as the last choice,
 * resets the view mode to 0 and starts a notes loader for that category. Each notes load sends the
 * list and the current view mode to the view. onDestroy unregisters, stops and resets both
 * loaders.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ClipboardListContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;
import belvotro.clipboard.model.contract.NoteContract;

import java.util.List;

public class NotesPresenter extends BasePresenter<ClipboardListContract.Contract> implements ClipboardListContract.Presenter {
    /**
     * toggleViewMode flips this between 0 and 1, while setViewMode accepts any int and passes it
     * straight to the view.
     */
    private int viewMode = 0;
    /**
     * Holds the one current notes loader; loadNotes tears down the old one before replacing it.
     */
    private ContentLoader<NoteRepository, Note> notesLoader;
    private NotesPresenter.CategoryListLoader categoriesLoader;
    private Loader.OnLoadCompleteListener<List<Note>> notesCallback = new Loader.OnLoadCompleteListener<List<Note>>() {
        @Override
        public void onLoadComplete(Loader<List<Note>> loader, List<Note> data) {
            // The view mode is re-applied after every notes load, so the shown list follows the
            // mode, not the new data.
            getView().showClips(data);
            getView().showViewMode(viewMode);
        }
    };
    /**
     * Selecting the picked category starts a notes load. If none is picked, no notes loader
     * starts, and the view gets only the categories and the mode.
     */
    private Loader.OnLoadCompleteListener<List<Category>> categoriesCallback = new Loader.OnLoadCompleteListener<List<Category>>() {
        @Override
        public void onLoadComplete(Loader<List<Category>> loader, List<Category> data) {
            getView().showCategories(data);

            final Category category = pickDefaultCategory(data);

            if (category != null) {
                onCategorySelected(category);
            }
            getView().showViewMode(viewMode);
        }
    };

    public NotesPresenter(ClipboardListContract.Contract view, Context context) {
        super(view, context);
    }

    /**
     * Picks the first category marked as default. A category whose id text equals the stored last
     * choice overrides it, and the last such match wins. Example: with A (id 3, default) and B (id
     * 7), a stored "7" gives B and a stored "9" gives A. With no default and no match, the result
     * is null.
     */
    private Category pickDefaultCategory(List<Category> data) {
        if (data == null) {
            return null;
        }

        Category selectedCategory = null;

        Preferences prefs = new Preferences(getContext());

        String lastSelected = prefs.getString(R.string.opt_last_keyboard_category, R.string.opt_default_last_keyboard_category);

        for (Category category : data) {
            if (category.isDefault() && (selectedCategory == null)) {
                selectedCategory = category;
            }

            String currentId = Long.toString(category.getId());

            if (currentId.equals(lastSelected)) {
                selectedCategory = category;
            }
        }
        return selectedCategory;
    }

    /**
     * Any value other than 0, for example 5 set through setViewMode, toggles to 0.
     */
    @Override
    public void toggleViewMode() {
        // Toggles between the two view modes 0 and 1
        viewMode = (viewMode == 0) ? 1 : 0;

        getView().showViewMode(viewMode);
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        getView().showViewMode(viewMode);
    }

    @Override
    public void restoreState(Bundle state) {
        // The state bundle is not read here. The listener id -2 only tags this registration.
        categoriesLoader = new CategoryListLoader(appContext, new CategoryDao(getContext()));
        categoriesLoader.registerListener(-2, categoriesCallback);
        categoriesLoader.startLoading();
    }

    @Override
    public void onCategorySelected(Category category) {
        getView().showTitle(category.getName());
        // The mode is reset to 0 before the notes load starts, and the notes callback sends the
        // mode again when the data arrives.
        setViewMode(0);

        Preferences prefs = new Preferences(getContext());
        // Stored as the id's decimal text, which is the form pickDefaultCategory compares against.
        prefs.setString(R.string.opt_last_keyboard_category, Long.toString(category.getId()));

        loadNotes(category);
    }

    @Override
    public void setSortOrder(String sortOrder) {
        Preferences prefs = new Preferences(getContext());
        // The sort order is stored under the notes-order key. The notification makes content
        // observers of the note directory URI see a change.
        prefs.setString(R.string.opt_notes_order, sortOrder);

        getContext().getContentResolver().notifyChange(NoteContract.noteDirectoryUri, null);
    }

    @Override
    public String getSortOrder() {
        Preferences prefs = new Preferences(getContext());
        return prefs.getString(R.string.opt_notes_order, "position ASC");
    }

    private void loadNotes(Category category) {
        // The shared notesCallback must be unregistered from the old loader before it is
        // registered on the new one, otherwise results for the previous category could still reach
        // the view.
        if (notesLoader != null) {
            notesLoader.unregisterListener(notesCallback);
            notesLoader.stopLoading();
            notesLoader.reset();
        }

        notesLoader = new NotesByCategoryLoader(appContext, new NoteDao(getContext()), category.getId());
        // The listener id -1 only tags the registration; these loaders are not looked up by id.
        notesLoader.registerListener(-1, notesCallback);
        notesLoader.startLoading();
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps any result produced during stop or reset away from the view.
        // Nulling the callbacks drops their link to this presenter.
        if (notesLoader != null) {
            notesLoader.unregisterListener(notesCallback);
            notesLoader.stopLoading();
            notesLoader.reset();

            notesCallback = null;
            notesLoader = null;
        }

        if (categoriesLoader != null) {
            categoriesLoader.unregisterListener(categoriesCallback);
            categoriesLoader.stopLoading();
            categoriesLoader.reset();

            categoriesCallback = null;
            categoriesLoader = null;
        }

        super.onDestroy();
    }

    private static class CategoryListLoader extends ContentLoader<CategoryRepository, Category> {

        public CategoryListLoader(Context context, CategoryRepository source) {
            super(context, source);
        }

        @Override
        protected List<Category> queryData(CancellationSignal signal) {
            // Returns source.listWithFavorites, with the cancellation signal passed through.
            return source.listWithFavorites(signal);
        }
    }

    private static class NotesByCategoryLoader extends ContentLoader<NoteRepository, Note> {
        /**
         * Fixed at construction. Choosing another category means a new loader, which loadNotes
         * builds.
         */
        private long categoryId;

        public NotesByCategoryLoader(Context context, NoteRepository source, long categoryId) {
            super(context, source);
            this.categoryId = categoryId;
        }


        @Override
        protected List<Note> queryData(CancellationSignal signal) {
            // A category id of -1 stands for the favorites list
            if (categoryId == -1) {
                return source.listFavorites(signal);
            } else {
                return source.listInCategory(categoryId, signal);
            }
        }
    }
}
