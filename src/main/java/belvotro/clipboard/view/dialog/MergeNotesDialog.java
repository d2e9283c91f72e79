/*
 * Collects merge settings in an alert dialog backed by a MergeCategoriesPresenter: the separator
 * text, whether to delete the source notes, and a target category. onCreateDialog binds the
 * category spinner to a SimpleCategoryAdapter and passes the arguments to the presenter through
 * restoreState. showCategories and showEntry fill the spinner and the fields. OK hands the three
 * values to the presenter's saveEntry, and showPending forwards a set of values to the target
 * fragment and closes the dialog.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ExportContract;
import belvotro.clipboard.library.adapter.ModelAdapter;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.presenter.MergeCategoriesPresenter;

import java.util.List;

/**
 * Dialog to set up merging of notes: separator, source removal and target category
 *
 */
public class MergeNotesDialog extends BaseSupportFragment<ExportContract.View, ExportContract.Presenter>
    implements ExportContract.Contract,
                DialogInterface.OnClickListener {

    /**
     * Implemented by the target fragment to receive the merge settings passed to showPending.
     */
    public interface MergeNotesListener {
        void onMerge(String separator, boolean delete, long categoryId);
    }

    /**
     * Keeps the title view of one spinner row, and bind copies the category name into it.
     */
    private static class SimpleCategoryViewHolder extends ModelAdapter.ItemHolder {
        private TextView titleView;

        public SimpleCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            titleView = (TextView) itemView.findViewById(R.id.category_title);
        }

        public void bind(Category category) {
            titleView.setText(category.getName());
        }
    }

    /**
     * Feeds the category spinner; rows use simple_category_item, with the holder kept as the view
     * tag.
     */
    private static class SimpleCategoryAdapter extends ModelAdapter<Category> {

        public SimpleCategoryAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Category item, ViewGroup parent) {
            View view = getInflater().inflate(R.layout.simple_category_item, parent, false);
            view.setTag(new SimpleCategoryViewHolder(view));
            return view;
        }

        @Override
        protected void bindView(Category item, View view) {
            SimpleCategoryViewHolder holder = (SimpleCategoryViewHolder) view.getTag();
            if(holder != null) {
                holder.bind(item);
            }
        }
    }

    /**
     * Maps the contract's name field, checkbox and spinner onto the separator, delete-sources and
     * target-category widgets.
     */
    private static class MergeNotesView extends BaseComponent implements ExportContract.View {

        private EditText separatorField;
        private CheckBox deleteSourcesBox;
        private Spinner categorySpinner;

        public MergeNotesView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public EditText getNameField() {
            return separatorField;
        }

        @Override
        public CheckBox getCheckBox() {
            return deleteSourcesBox;
        }

        @Override
        public Spinner getCategorySpinner() {
            return categorySpinner;
        }

        @Override
        public void onInit() {
            super.onInit();
            separatorField = (EditText) findView(R.id.merge_separator);
            deleteSourcesBox = (CheckBox) findView(R.id.merge_delete_sources);
            categorySpinner = (Spinner) findView(R.id.merge_category);
        }
    }

    private SimpleCategoryAdapter categoryAdapter;

    private View contentView;

    @Override
    public ExportContract.View createComponent() {
        return createMergeView();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public ExportContract.View createMergeView() {
        return new MergeNotesView(this);
    }

    public ExportContract.Presenter createMergePresenter() {
        return new MergeCategoriesPresenter(this, getContext(), getLoaderManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the adapter in onCreate means showCategories and showEntry have an adapter
        // before onCreateDialog binds it to the spinner.
        categoryAdapter = new SimpleCategoryAdapter(getContext());
    }

    @Override
    public void showEntry(String separator, boolean removeMergeSources, long categoryId) {
        getComponent().getNameField().setText(separator);
        getComponent().getCheckBox().setChecked(removeMergeSources);
        // positionOfId is resolved against whatever categories the adapter holds at this moment,
        // so the right selection depends on showCategories having filled it first.
        getComponent().getCategorySpinner().setSelection(categoryAdapter.positionOfId(categoryId));
    }

    @Override
    public void showCategories(List<Category> categories) {
        categoryAdapter.setItems(categories);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.merge_notes_dialog_title);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.merge_notes_dialog, null);
        builder.setView(contentView);

        // OK routes to onClick, while Cancel has no listener and only closes the dialog.
        builder.setPositiveButton(R.string.ok_btn, this);
        builder.setNegativeButton(R.string.cancel_btn, null);

        // The spinner gets its adapter before restoreState hands the arguments to the presenter.
        getComponent().getCategorySpinner().setAdapter(categoryAdapter);

        getPresenter().restoreState(getArguments());

        return builder.create();
    }

    /**
     * The target is told only if it implements MergeNotesListener. dismiss() runs in either case.
     */
    @Override
    public void showPending(String separator, boolean removeMergeSources, long categoryId) {
        Fragment target = getTargetFragment();
        if(target instanceof MergeNotesListener) {
            ((MergeNotesListener)target)
                    .onMerge(separator, removeMergeSources, categoryId);
        }

        dismiss();
    }

    @Override
    public ExportContract.Presenter createPresenter() {
        return createMergePresenter();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The separator is taken exactly as typed, without trimming, so an empty field yields an
        // empty string.
        String separator = getComponent().getNameField().getText().toString();
        boolean removeSource = getComponent().getCheckBox().isChecked();
        // The id is read from the adapter at the spinner's selected position; for example,
        // position 2 gives the id of the third category.
        long categoryId = categoryAdapter.getItemId(getComponent().getCategorySpinner().getSelectedItemPosition());

        ((ExportContract.Presenter) getPresenter()).saveEntry(separator, removeSource, categoryId);
    }
}
