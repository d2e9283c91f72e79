/*
 * Loads all categories through a loader with id -100 and shows each result. Editing opens the
 * view's editor. Reordering, setting the default and restoring write straight to the DAOs on the
 * calling thread. Deleting runs on a new worker thread: EntityUpdateTask moves the category's
 * notes, deletes the category, and sends the category and its notes to an EntityHandler. The
 * handler holds the view weakly and passes them to showCategoryDeleted, and restoreCategory can
 * later take them to put the category back. onDestroy destroys the loader.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import belvotro.clipboard.contract.BookmarkListContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.library.presenter.PresenterHolder;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;
import belvotro.clipboard.model.dao.NoteDao;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presenter for the category list: loads, reorders, removes and merges categories.
 */
public class NoteListPresenter<V extends BookmarkListContract.Contract> extends BasePresenter<V>
        implements LoaderManager.LoaderCallbacks<List<Category>>, BookmarkListContract.Presenter {

    private int loaderId = -100;

    public NoteListPresenter(V view, Context context, LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void restoreState(Bundle args) {
        getLoaderManager().initLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        if (loader.getId() == loaderId) {
            getView().showCategories((List<Category>) null);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        if (loader.getId() == loaderId) {
            getView().showCategories(data);
        }
    }

    @Override
    public void editCategory(Category category) {
        getView().showCategoryEditor(category);
    }

    @Override
    public void moveCategory(Category category, int index) {
        new CategoryDao(getContext()).updatePosition(category, index);
    }

    /**
     * Removes a category that is not the default one. An empty category is deleted
     * immediately; a category with notes is deleted only once a category to move
     * its notes to has been chosen.
     */
    @Override
    public void deleteCategory(Category category, Category newParent) {
        // Example: a category with 3 notes and no target opens the chooser. A second call with the
        // chosen category runs the task. An empty category runs the task at once with a null
        // target.
        if (category.isDefault()) {
            getView().showDefaultCategoryWarning(category);
        } else if (category.getCount() > 0 && newParent == null) {
            getView().showMoveTargetChooser(category);
        } else {
            // Notes are moved and the category deleted on a background thread.
            EntityHandler handler = new EntityHandler(getView());
            EntityUpdateTask task = new EntityUpdateTask(getContext().getApplicationContext(), handler);
            task.setEntity(category);
            task.setParent(newParent);
            new Thread(task).start();
        }
    }

    @Override
    public void restoreCategory(Category category, List clips) {
        CategoryDao categoryDao = new CategoryDao(getContext());
        NoteDao noteDao = new NoteDao(getContext());

        // The category is marked new before it is saved. The note move is skipped when the list is
        // empty.
        category.markNew();
        categoryDao.save(category);
        if (clips.size() > 0) {
            noteDao.moveToCategory(clips, category);
        }
    }

    public ContentLoader<CategoryRepository, Category> createLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new ContentLoader<>(appContext, new CategoryDao(getContext()));
        }
        return null;
    }

    @Override
    public void setDefaultCategory(Category category) {
        CategoryDao categoryDao = new CategoryDao(getContext());
        category.setIsDefault(true);
        categoryDao.save(category, true);
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderId);
    }

    private static class EntityHandler extends Handler {

        /**
         * Held weakly so a finished task does not keep a destroyed view alive. Results that arrive
         * after the view is gone are dropped.
         */
        private WeakReference<BookmarkListContract.Contract> viewRef;

        EntityHandler(BookmarkListContract.Contract view) {
            viewRef = new WeakReference<>(view);
        }

        public BookmarkListContract.Contract getView() {
            return viewRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            PresenterHolder presenterHolder = (PresenterHolder) msg.obj;
            if (getView() != null) {
                getView().showCategoryDeleted(presenterHolder.getCategory(), presenterHolder.getItems());
            }
        }
    }

    /**
     * setEntity must be called before the thread starts, because run reads entity's id. The parent
     * may be null only when the category has no notes.
     */
    private static class EntityUpdateTask implements Runnable {

        private Category entity;
        private Category parent;
        private EntityHandler callback;
        private NoteDao noteDao;
        private CategoryDao categoryDao;

        EntityUpdateTask(Context context, EntityHandler resultCallback) {
            callback = resultCallback;
            noteDao = new NoteDao(context);
            categoryDao = new CategoryDao(context);
        }

        void setEntity(Category category) {
            entity = category;
        }

        void setParent(Category newParent) {
            parent = newParent;
        }

        @Override
        public void run() {
            // The note move writes through an AsyncQueryHandler, which needs a Looper on this thread.
            Looper.prepare();
            List<Note> children = noteDao.listInCategory(entity.getId(), null);
            // With no notes in the category, no move is attempted and the category is only
            // deleted.
            if (children.size() > 0) {
                noteDao.moveToCategory(children, parent);
            }
            categoryDao.delete(entity);
            // The message carries the deleted category and the notes that were moved, so the view
            // can offer to restore both.
            Message message = callback.obtainMessage(0, new PresenterHolder(entity, children));
            callback.sendMessage(message);
        }
    }
}
