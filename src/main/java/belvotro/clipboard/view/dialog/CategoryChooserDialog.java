/*
 * Lets the user pick a category from a list in an alert dialog and reports the choice to the
 * target fragment. The fragment arguments choose the message text and, when they hold
 * exclude_entity, supply the source category for a move. The arguments also go to an
 * ExcludeListPresenter through restoreState, and showCategories fills a CategoryListAdapter. A row
 * tap calls onCategoryMove or onCategorySelected on the target, depending on which interface it
 * implements, and then closes the dialog.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.CategoryListContract;
import belvotro.clipboard.library.adapter.ModelAdapter;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.presenter.ExcludeListPresenter;

import java.util.List;

/**
 * Category chooser dialog
 *
 */
public class CategoryChooserDialog extends BaseSupportFragment<CategoryListContract.View, CategoryListContract.Presenter>
                            implements CategoryListContract.Contract,
                                        AdapterView.OnItemClickListener {

    @Override
    public CategoryListContract.View createComponent() {
        return createCategoryView();
    }

    /**
     * onInit finds the message label and the category list by id. The nested holder keeps the
     * title and count widgets of one row.
     */
    private static class CategoryChooserView extends BaseComponent implements CategoryListContract.View {

        private TextView messageView;
        private ListView listView;

        public CategoryChooserView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public TextView getMessageLabel() {
            return messageView;
        }

        @Override
        public ListView getCategoryList() {
            return listView;
        }

        @Override
        public void onInit() {
            super.onInit();
            messageView = (TextView) findView(R.id.message);
            listView = (ListView) findView(R.id.list);
        }

        public static class CategoryViewHolder extends ModelAdapter.ItemHolder {

            public TextView titleView;
            public TextView countView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void initViews() {
                titleView = (TextView) itemView.findViewById(R.id.title);
                countView = (TextView) itemView.findViewById(R.id.count);
            }
        }
    }

    /**
     * Rows use category_item_simple, with a CategoryViewHolder stored as the view tag.
     */
    private static class CategoryListAdapter extends ModelAdapter<Category> {

        public CategoryListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Category item, ViewGroup parent) {
            View view = getInflater().inflate(R.layout.category_item_simple, parent, false);
            view.setTag(new CategoryChooserView.CategoryViewHolder(view));
            return view;
        }

        @Override
        protected void bindView(Category item, View view) {
            CategoryChooserView.CategoryViewHolder holder = (CategoryChooserView.CategoryViewHolder) view.getTag();
            if (holder != null) {
                holder.titleView.setText(item.getName());

                // Only a positive count is formatted; for example, 3 fills category_note_count
                // with 3. A count of zero or below shows category_note_count_empty.
                if(item.getCount() > 0) {
                    holder.countView.setText(getContext().getString(R.string.category_note_count, item.getCount()));
                } else {
                    holder.countView.setText(R.string.category_note_count_empty);
                }
            }
        }
    }

    /**
     * The layout is inflated in onCreateDialog, and getContentView returns null until then.
     */
    private View contentView;

    private CategoryListAdapter categoryAdapter;

    @Override
    public View getContentView() {
        return contentView;
    }

    public CategoryChooserView createCategoryView() {
        return new CategoryChooserView(this);
    }

    public ExcludeListPresenter createCategoryPresenter() {
        return new ExcludeListPresenter(this, getContext(), getLoaderManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the adapter in onCreate means showCategories has an adapter even before the
        // dialog view exists.
        categoryAdapter = new CategoryListAdapter(getContext());
    }

    @Override
    public void showCategories(List<Category> categories) {
        categoryAdapter.setItems(categories);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_category_dialog_title);
        builder.setNegativeButton(R.string.cancel_btn, null);

        contentView = getActivity().getLayoutInflater().inflate(R.layout.change_category_dialog, null);
        builder.setView(contentView);

        // The presence of the exclude_entity key picks the message, not its value. With the key,
        // the single-category text is shown; without it, or with no arguments, the selected-notes
        // text is shown.
        if(getArguments() != null && getArguments().containsKey("exclude_entity") )
            getComponent().getMessageLabel().setText(getString(R.string.change_category_dialog_message));
        else
            getComponent().getMessageLabel().setText(getString(R.string.change_category_for_selected_notes_dialog_message));
        // The adapter and listener are set before restoreState, so any categories shown afterwards
        // land in a wired list.
        getComponent().getCategoryList().setAdapter(categoryAdapter);
        getComponent().getCategoryList().setOnItemClickListener(this);


        getPresenter().restoreState(getArguments());


        return builder.create();
    }

    @Override
    public CategoryListContract.Presenter createPresenter() {
        return createCategoryPresenter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter's current items.
        Category category = categoryAdapter.getItemAt(i);
        Fragment target = getTargetFragment();

        // CategoryMoveListener is tested first, so a target that implements both interfaces
        // receives only onCategoryMove.
        if(target instanceof CategoryMoveListener) {
            // source is null when the bundle or its exclude_entity is absent.
            Category source = getArguments() == null ? null : (Category) getArguments()
                    .getSerializable("exclude_entity");
            ((CategoryMoveListener)target).onCategoryMove(source, category);
        } else if (target instanceof CategorySelectionListener) {
            ((CategorySelectionListener)target).onCategorySelected(category);
        }

        // dismiss() runs whether or not the target implemented either listener.
        dismiss();
    }

    /**
     * For a target fragment that needs only the chosen category.
     */
    public interface CategorySelectionListener {
        void onCategorySelected(Category category);
    }

    /**
     * For a target fragment that moves from a source category, which may be null, to the chosen
     * one.
     */
    public interface CategoryMoveListener {
        void onCategoryMove(Category source, Category target);
    }
}
