/*
 * Edits one Note, tracks unsaved changes, and loads the categories offered to the view's picker.
 * onNewIntent sets the note from the "note_entity" extra. onLoadFinished shows both the categories
 * and the note, so the note must be set before the first load finishes. Text and category edits
 * raise the modified flag and save clears it. cancel uses the flag to choose between closing at
 * once and asking for confirmation.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import belvotro.clipboard.contract.ClipEditContract;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.CategoryRepository;
import belvotro.clipboard.model.dao.NoteDao;

import java.util.List;

public class NoteEditPresenter extends BasePresenter<ClipEditContract.Contract>
        implements LoaderManager.LoaderCallbacks<List<Category>>, ClipEditContract.Presenter {

    private Note note;
    private int loaderId = 600000;
    private boolean modified = false;

    public NoteEditPresenter(ClipEditContract.Contract view,
                             Context context,
                             LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
    }

    /**
     * Updates the view's indicator before the field, so both always agree after each call.
     */
    private void setModified(boolean modified) {
        getView().showModified(modified);
        this.modified = modified;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void save() {
        // TextUtils.isEmpty is true for both null and "", so either case shows the error and keeps
        // the editor open with the modified flag unchanged.
        if (TextUtils.isEmpty(note.getTitle())) {
            getView().showNoteError();
        } else {
            NoteDao noteDao = new NoteDao(getContext());
            noteDao.save(note);
            // Clearing the flag before close means a later cancel would not ask for confirmation.
            setModified(false);
            getView().close();
        }
    }

    @Override
    public void onCategoryChanged(long categoryId) {
        // The spinner also reports the category it first shows; only another category is an edit.
        if (note.getCategoryId() != categoryId) {
            note.setCategoryId(categoryId);
            setModified(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without that extra, the previous note is kept.
        if (intent != null && intent.hasExtra("note_entity")) {
            note = (Note) intent.getSerializableExtra("note_entity");
        }
    }

    @Override
    public void restoreState(Bundle args) {
        // Create and initialize a loader to load a list of Categories.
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
        // The note is shown on every load, whatever the loader id, so the form is filled again
        // after each reload of categories.
        getView().showClip(note);
    }

    @Override
    public void onTitleChanged(String text) {
        note.setBody(text);
        setModified(true);
    }

    @Override
    public void onNoteChanged(String text) {
        note.setTitle(text);
        setModified(true);
    }

    @Override
    public void cancel() {
        // An unmodified note closes at once; any edit since the last save asks first.
        if (!modified) {
            getView().close();
        } else {
            getView().showCloseConfirmation();
        }
    }

    public ContentLoader<CategoryRepository, Category> createLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new ContentLoader<>(getContext(), new CategoryDao(getContext()));
        }
        return null;
    }

}
