/*
 * Edits a category's name and default flag in an alert dialog backed by a CategoryPresenter. Edits
 * to the name and checkbox go to the presenter as they happen, OK calls save, and every onResume
 * calls discard. showCategory fills the fields and title from a Category, and the OK button stays
 * enabled only while the name is non-empty.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.NoteEditContract;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.presenter.CategoryPresenter;

/**
 * Edit category dialog
 *
 */
public class EditCategoryDialog extends BaseSupportFragment<NoteEditContract.View, NoteEditContract.Presenter>
        implements DialogInterface.OnClickListener, NoteEditContract.Contract {

    /**
     * Maps the contract's note field onto the category name box and its favorite box onto the
     * default checkbox.
     */
    private static class EditCategoryView extends BaseComponent implements NoteEditContract.View {

        private EditText nameField;
        private CheckBox defaultCheckBox;

        public EditCategoryView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public EditText getNoteField() {
            return nameField;
        }

        @Override
        public CheckBox getFavoriteBox() {
            return defaultCheckBox;
        }

        @Override
        public void onInit() {
            super.onInit();
            nameField = (EditText) findView(R.id.category_name);
            defaultCheckBox = (CheckBox) findView(R.id.category_is_default);
        }
    }

    private View contentView;

    @Override
    public NoteEditContract.View createComponent() {
        return createEditView();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public NoteEditContract.View createEditView() {
        return new EditCategoryView(this);
    }

    public NoteEditContract.Presenter createEditPresenter() {
        return new CategoryPresenter(this, getContext());
    }

    /**
     * A null entity leaves the fields unchanged. A default category is shown checked and disabled
     * so it can't be unticked. A non-default category doesn't reset the box, so the box keeps its
     * earlier state. If defaultCheckListener is already attached, setChecked(true) sends
     * setFavorite(true) when the state changes.
     */
    @Override
    public void showCategory(Category entity) {
        if(entity == null)
            return;

        getComponent().getNoteField().setText(entity.getName());
        if(entity.isDefault()) {
            getComponent().getFavoriteBox().setChecked(true);
            getComponent().getFavoriteBox().setEnabled(false);
        }

        // isNew picks the title, replacing the new-category title set in onCreateDialog.
        if(entity.isNew()) {
            getDialog().setTitle(R.string.category_dialog_title_new);
        } else {
            getDialog().setTitle(R.string.category_dialog_title_edit);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        contentView = getActivity().getLayoutInflater().inflate(R.layout.edit_category_dialog, null);
        builder.setView(contentView);

        builder.setNegativeButton(R.string.cancel_btn, null);
        builder.setPositiveButton(R.string.ok_btn, this);
        builder.setTitle(R.string.category_dialog_title_new);

        // Both listeners are instance fields initialised at construction, so they already exist
        // when they are attached here.
        getComponent().getNoteField().addTextChangedListener(nameWatcher);
        getComponent().getFavoriteBox().setOnCheckedChangeListener(defaultCheckListener);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((NoteEditContract.Presenter) getPresenter()).save();
    }

    @Override
    public NoteEditContract.Presenter createPresenter() {
        return createEditPresenter();
    }

    /**
     * The presenter's discard() follows super.onResume().
     */
    @Override
    public void onResume() {
        // This runs on every resume, not only the first, so returning to the dialog calls discard
        // again.
        super.onResume();
        ((NoteEditContract.Presenter) getPresenter()).discard();
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            ((NoteEditContract.Presenter) getPresenter()).onTextChanged(editable.toString());

            // Clearing the name to an empty string disables OK, and typing "a" enables it again.
            // The cast works because onCreateDialog returns an AlertDialog.
            boolean enabled = editable.length() > 0;
            AlertDialog dialog = (AlertDialog)getDialog();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setEnabled(enabled);
        }
    };

    /**
     * Forwards every checked change, including changes made in code, as the presenter's favorite
     * flag.
     */
    private CompoundButton.OnCheckedChangeListener defaultCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ((NoteEditContract.Presenter) getPresenter()).setFavorite(checked);
        }
    };
}
