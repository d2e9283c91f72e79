/*
 * Runs the screen for writing or editing one note by passing everything through a presenter built
 * with this fragment. Lifecycle events, field edits, category picks and menu actions go to the
 * presenter, and the contract methods here (showClip, showCategories, showModified, showNoteError,
 * showCloseConfirmation, close) update the screen when the presenter calls them. The widgets are
 * found once by a small view component, and the category rows come from an adapter created in
 * onViewCreated. The presenter gets the activity's intent in onCreate, before any view exists, and
 * restores saved state only after the adapter is attached to the spinner.
 */
package belvotro.clipboard.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ClipEditContract;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.library.adapter.ModelAdapter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NoteEditPresenter;

import java.util.List;

/**
 * The generic parameters tie BaseFragment to the edit contract's view component and presenter,
 * which createComponent and createPresenter build.
 */
public class EditNoteDetailsFragment extends BaseFragment<ClipEditContract.View, ClipEditContract.Presenter> implements ClipEditContract.Contract {

    /**
     * Null until onViewCreated runs; showClip allows for that, while showCategories needs the view
     * to exist first.
     */
    private CategoryAdapter adapter;

    /**
     * Base header text chosen in showClip and reused by showModified; it stays null until showClip
     * runs.
     */
    private String title;

    /**
     * Reports each title-field edit to the presenter as the field's whole current text, not just
     * the changed range.
     */
    private BaseTextWatcher titleWatcher = new BaseTextWatcher() {
        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            ((ClipEditContract.Presenter) EditNoteDetailsFragment.this.getPresenter()).onTitleChanged(charSequence.toString());
        }
    };

    /**
     * Works like the title watcher but sends the note field's text to onNoteChanged.
     */
    private BaseTextWatcher bodyWatcher = new BaseTextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int befor, final int count) {

            ((ClipEditContract.Presenter) EditNoteDetailsFragment.this.getPresenter()).onNoteChanged(s.toString());
        }
    };

    private AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long id) {
            // Passes the adapter's row id, not the list position, so the presenter works with
            // category ids; showClip maps an id back to a position with positionOfId.
            getPresenter().onCategoryChanged(id);
        }

        // A cleared selection sends nothing to the presenter.
        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    };

    private boolean isNewNote = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the launching activity's intent to the presenter during creation, before
        // onCreateView inflates the layout.
        getPresenter().onNewIntent(getActivity().getIntent());
    }

    @Override
    public ClipEditContract.View createComponent() {
        return createView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the save action
        // would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_edit_note_details, container, false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached before restoreState so that any showClip after it can map the note's category
        // id to a spinner position; showClip skips the selection while the adapter is still null.
        adapter = new CategoryAdapter(getContext());
        getComponent().getCategorySpinner().setAdapter(adapter);

        ((ClipEditContract.Presenter) getPresenter()).restoreState(savedInstanceState);
    }

    @Override
    public void showClip(final Note entity) {
        // The title field is filled from getBody() and the note field from getTitle(), the same
        // pairing the view screen uses for its labels.
        getComponent().getTitleField().setText(entity.getBody());
        getComponent().getNoteField().setText(entity.getTitle());
        if (adapter != null) {
            // Passing false for animate jumps straight to the row that matches the note's category
            // id.
            getComponent().getCategorySpinner().setSelection(adapter.positionOfId(entity.getCategoryId()), false);
        }

        // The watchers are added only after both fields are filled, so writing the note's own text
        // above does not reach onTitleChanged or onNoteChanged.
        getComponent().getTitleField().addTextChangedListener(titleWatcher);
        getComponent().getNoteField().addTextChangedListener(bodyWatcher);
        getComponent().getCategorySpinner().setOnItemSelectedListener(categoryListener);
        getComponent().getNoteField().requestFocus();

        isNewNote = entity.isNew();

        // Cached so showModified can rebuild the header with or without the marker.
        title = entity.isNew() ? getResources().getString(R.string.title_new_note) : getResources().getString(R.string.title_edit_note);
        showTitle(title);
    }

    @Override
    public void showCategories(final List<Category> data) {
        adapter.setItems(data);
    }

    @Override
    public void showModified(final boolean modified) {
        // Example: when title holds the edit-note string, true shows that string followed by " *"
        // and false shows it unchanged. Because the text is rebuilt from title each time, repeated
        // calls never stack markers.
        showTitle(modified ? title + " *" : title);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Save goes to the presenter, and the item then still falls through to super, whose return
        // value is reported for every item.
        switch (item.getItemId()) {
            case R.id.action_save:
                ((ClipEditContract.Presenter) getPresenter()).save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public ClipEditContract.Presenter newPresenter() {
        // The presenter receives this fragment as its contract, a context, and the host activity's
        // support LoaderManager.
        return new NoteEditPresenter(this, getContext(), getActivity().getSupportLoaderManager());
    }

    @Override
    public ClipEditContract.Presenter createPresenter() {
        return newPresenter();
    }

    public ClipEditContract.View createView() {
        return new EditNoteViewImpl(this);
    }

    /**
     * Close requests are not acted on here; they go to the presenter's cancel.
     */
    public void onCloseRequested() {
        ((ClipEditContract.Presenter) getPresenter()).cancel();
    }

    @Override
    public void close() {
        // The No button in showCloseConfirmation reuses this, so declining to save leaves through
        // the same finish() call.
        getActivity().finish();
    }

    /**
     * Confirmation dialog. Yes saves through the presenter and No goes to close.
     */
    @Override
    public void showCloseConfirmation() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.note_close_confirmation_message);
        builder.setTitle(R.string.note_close_confirmation_title);

        // Not cancelable, so back or a tap outside cannot dismiss it; the user has to choose Yes
        // or No.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                ((ClipEditContract.Presenter) getPresenter()).save();
            }
        });

        builder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                close();
            }
        });

        builder.create().show();
    }

    /**
     * Spinner adapter for categories: createView builds a row with its holder, and bindView fills
     * a row from a Category.
     */
    private static class CategoryAdapter extends ModelAdapter<Category> {

        public CategoryAdapter(final Context context) {
            super(context);
        }

        @Override
        protected View createView(final Category model, final ViewGroup parent) {
            View view = getInflater().inflate(R.layout.simple_category_item, parent, false);

            // The holder is stored as the row's tag, so bindView can reuse it instead of looking
            // up the text view again.
            view.setTag(new CategoryViewHolder(view));

            return view;
        }

        @Override
        protected void bindView(final Category model, final View view) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) view.getTag();
            // A row that carries no CategoryViewHolder tag is left as it is.
            if (viewHolder != null) {
                viewHolder.bindCategory(model);
            }
        }
    }

    private static class CategoryViewHolder extends ModelAdapter.ItemHolder {

        private TextView categoryTitle;

        public CategoryViewHolder(final View view) {
            super(view);
        }

        @Override
        protected void initViews() {
            // bindCategory writes into the text view found here.
            this.categoryTitle = (TextView) itemView.findViewById(R.id.category_title);
        }

        public void bindCategory(final Category model) {
            this.categoryTitle.setText(model.getName());
        }
    }

    /**
     * Finds the edit screen's widgets in onInit and hands them to the fragment through the
     * contract getters, which return null until onInit has run.
     */
    private static class EditNoteViewImpl extends BaseComponent implements ClipEditContract.View {

        private AppCompatEditText titleInput;
        private AppCompatEditText bodyInput;

        private AppCompatSpinner categorySpinner;

        private TextInputLayout bodyLayout;

        public EditNoteViewImpl(final MvpView pview) {
            super(pview);
        }

        @Override
        public EditText getTitleField() {
            return getTitleEdit();
        }

        @Override
        public Spinner getCategorySpinner() {
            return categorySpinner;
        }

        @Override
        public EditText getNoteField() {
            return getBodyEdit();
        }

        @Override
        public TextInputLayout getNoteLayout() {
            return bodyLayout;
        }

        public AppCompatEditText getTitleEdit() {
            return titleInput;
        }

        public AppCompatEditText getBodyEdit() {
            return bodyInput;
        }

        @Override
        public void onInit() {
            super.onInit();
            // Each cast expects the layout to declare that id with that widget type; a mismatch
            // fails here with ClassCastException.
            titleInput = (AppCompatEditText) findView(R.id.note_title);
            categorySpinner = (AppCompatSpinner) findView(R.id.note_category);
            bodyInput = (AppCompatEditText) findView(R.id.note_body);
            bodyLayout = (TextInputLayout) findView(R.id.note_body_layout);
        }
    }

    /**
     * Leaves beforeTextChanged and afterTextChanged empty, so the watchers above only need to
     * implement onTextChanged.
     */
    private static abstract class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {

        }
    }

    @Override
    public void showNoteError() {
        // The error appears on the TextInputLayout that wraps the note field, not on the edit text
        // itself.
        getComponent().getNoteLayout().setError(getContext().getResources().getString(R.string.note_body_error));
    }
}
