/*
 * Edits one note: onCreateView loads the note whose id arrives in the activity's intent extras
 * through the content resolver, or else builds a new note with the default category and the "body"
 * extra as its text. A cursor loader started in onCreate fills the category spinner, and the
 * spinner is moved to the note's category by whichever of onLoadFinished or onViewCreated runs
 * last. saveNote writes the editor text and chosen category back as an update or an insert, and
 * isModified compares the widgets with the loaded note. saveNote, shareNote, getBodyText and
 * isModified read bodyEdit and categorySpinner, so they need the view to exist.
 */
package belvotro.clipboard.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import belvotro.clipboard.R;
import belvotro.clipboard.library.ClipboardCopier;
import belvotro.clipboard.model.CategoryHelper;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.provider.ClipboardContentProvider;

public class DetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Collection URI for notes; one note's URI is this with its id appended, e.g. id 42 gives this
     * URI plus "/42".
     */
    protected static Uri contentUri = ClipboardContentProvider.noteUri;

    protected Spinner categorySpinner;
    protected EditText bodyEdit;
    protected SimpleCursorAdapter categoryAdapter;
    /**
     * Null until onCreateView; its title holds the text shown in bodyEdit and is what isModified
     * compares against.
     */
    protected Note note;

    /**
     * Scans the adapter rows for a matching id; when none matches, for instance while the adapter
     * still has no cursor and a count of 0, the selection is left unchanged.
     */
    private void selectCategory(Long categoryId) {
        for (int i = 0; i < categoryAdapter.getCount(); ++i) {
            // getItemId returns the row's "_id" value, which is why the category query asks for
            // that column.
            if (categoryAdapter.getItemId(i) == categoryId) {
                categorySpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            // Loader of the category list
            case 50:
                // Loads every category unsorted; "_id" feeds getItemId and "name" is the text
                // shown in the spinner.
                loader = new CursorLoader(this.getActivity().getApplicationContext(), ClipboardContentProvider.categoryUri, new String[] { "_id", "name" }, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Input comes from the hosting activity's intent, not from fragment arguments.
        Bundle bundle = this.getActivity().getIntent().getExtras();

        if (bundle != null && bundle.containsKey(BaseColumns._ID)) {
            Uri noteUri = Uri.withAppendedPath(DetailsFragment.contentUri, Long.toString(bundle.getLong(BaseColumns._ID)));
            Cursor cursor = getActivity().getContentResolver().query(noteUri, NoteContract.projection, null, null, null);

            // When no row has that id, note stays null and the new-note branch below runs instead.
            if (cursor.moveToFirst()) {
                this.note = new NoteDao.NoteMapper().readNote(cursor);
            }

            // The mapper has copied the row into the Note, so the cursor is no longer needed.
            cursor.close();
        }

        if (this.note == null) {
            this.note = new Note();
            this.note.setCategoryId(CategoryHelper.getDefaultCategoryId(getActivity().getApplicationContext()));

            // Without a "body" extra the title is set to "" so isModified can call equals on it.
            if (bundle != null && bundle.containsKey("body")) {
                this.note.setTitle(bundle.getString("body"));
            } else {
                this.note.setTitle("");
            }
        }

        return inflater.inflate(R.layout.fragment_details, parent, false);
    }

    @Override
    public final void onCreate(Bundle savedcreate) {
        super.onCreate(savedcreate);
        // Starts with a null cursor, so the spinner stays empty until onLoadFinished swaps in the
        // category cursor.
        this.categoryAdapter = new SimpleCursorAdapter(
                this.getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[] { "name" },
                new int[] { android.R.id.text1 },
                0
        );

        // initLoader reuses an existing loader with id 50 if the activity's manager already has
        // one; the args passed here are ignored by onCreateLoader.
        this.getActivity().getSupportLoaderManager().initLoader(50, savedcreate, this);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // Categories may arrive before or after the note and view exist, so selection is attempted
        // both here and in onViewCreated.
        this.categoryAdapter.swapCursor((Cursor) data);
        if (this.note != null) {
            this.selectCategory(this.note.getCategoryId());
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        this.categoryAdapter.swapCursor(null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        this.categorySpinner = (Spinner) view.findViewById(R.id.category);
        this.categorySpinner.setAdapter(this.categoryAdapter);

        this.bodyEdit = (EditText) view.findViewById(R.id.body);

        Bundle bundle = getActivity().getIntent().getExtras();
        // A "category_id" extra overrides the category of both new and loaded notes.
        if (bundle != null && bundle.containsKey("category_id")) {
            this.note.setCategoryId(bundle.getLong("category_id"));
        }

        if (this.note != null) {
            this.bodyEdit.setText(this.note.getTitle());
            this.selectCategory(this.note.getCategoryId());
        }
    }

    public final void saveNote() {
        // The category is read from the spinner's selected row, not from note.
        long categoryId = this.categoryAdapter.getItemId(this.categorySpinner.getSelectedItemPosition());

        // Only body and category are written; every other column is left to the provider.
        ContentValues newValues = new ContentValues();
        newValues.put("body", this.bodyEdit.getText().toString());
        newValues.put("category_id", categoryId);

        // isNew decides between updating the note's own URI and inserting into the collection URI.
        if (!this.note.isNew()) {
            Uri noteUri = Uri.withAppendedPath(contentUri, Long.toString(this.note.getId()));
            getActivity().getContentResolver().update(noteUri, newValues, null, null);
        } else {
            getActivity().getContentResolver().insert(contentUri, newValues);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the spinner's current category id under "category_id".
        outState.putLong("category_id", this.categoryAdapter.getItemId(this.categorySpinner.getSelectedItemPosition()));
    }

    @Override
    public final void onDestroyView() {
        this.bodyEdit.setText(null);
        super.onDestroyView();
    }

    public final void shareNote() {
        // Shares the editor's current text, including edits not yet saved.
        ClipboardCopier.shareText(this.bodyEdit.getText().toString(), getActivity());
    }

    public final String getBodyText() {
        return this.bodyEdit.getText().toString();
    }

    /**
     * True when the text or the category differs from the note: with title "abc", editor text
     * "abcd" gives true, and the same text with the spinner on another category also gives true;
     * without a note, any non-empty text counts.
     */
    public final boolean isModified() {
        return (this.note == null && this.bodyEdit.getText().toString().length() > 0
                || this.note != null &&
                (!this.note.getTitle().equals(this.bodyEdit.getText().toString())
                        || this.categoryAdapter.getItemId(this.categorySpinner.getSelectedItemPosition()) != this.note.getCategoryId()));
    }
}
