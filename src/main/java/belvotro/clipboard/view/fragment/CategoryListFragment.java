/*
 * Shows the categories in a vertical RecyclerView and lets the user edit, mark as default, delete
 * and drag-reorder them, with every action routed to the presenter. Row holders report taps,
 * popup-menu choices and drag-handle touches back to the fragment through the
 * BookmarkListContract.Adapter interface. The fragment looks up the Category at the reported
 * adapter position and calls the matching presenter method. The presenter answers through the
 * show* callbacks, which replace the list, open a dialog or show an undo bar. The adapter and
 * ItemTouchHelper only exist after onViewCreated, so every position-based callback assumes the
 * view has been created.
 */
package belvotro.clipboard.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.BookmarkListContract;
import belvotro.clipboard.contract.MainContract;
import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.library.drag.DragCallback;
import belvotro.clipboard.library.recycler.ReorderableAdapter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NoteListPresenter;
import belvotro.clipboard.view.dialog.CategoryChooserDialog;
import belvotro.clipboard.view.dialog.DeleteDefaultCategoryWarningDialog;
import belvotro.clipboard.view.dialog.DeleteUndoBar;
import belvotro.clipboard.view.dialog.EditCategoryDialog;

import java.util.List;

public class CategoryListFragment extends BaseFragment<BookmarkListContract.View, BookmarkListContract.Presenter> implements
        BookmarkListContract.Adapter, BookmarkListContract.Contract, MainContract.DrawerListener, CategoryChooserDialog.CategoryMoveListener {
    /**
     * Created in onViewCreated; showCategories and every position lookup below read from it.
     */
    private CategoryAdapter adapter;
    /**
     * Wraps a DragCallback over the same adapter, so drags started here reorder that adapter's
     * rows.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * The CategoryView component looks up the RecyclerView that onViewCreated configures.
     */
    @Override
    public BookmarkListContract.View createComponent() {
        return createListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public BookmarkListContract.Presenter createPresenter() {
        return createListPresenter();
    }

    /**
     * The fragment itself is passed as the presenter's view, together with the application context
     * and this fragment's loader manager.
     */
    public BookmarkListContract.Presenter createListPresenter() {
        return new NoteListPresenter<>(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    /**
     * pos comes from the row holder's getAdapterPosition, so it indexes the adapter's current
     * items.
     */
    @Override
    public void onDefaultClick(int pos) {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        presenter.setDefaultCategory((Category) adapter.getItemAt(pos));
    }

    /**
     * A new, empty Category goes through the same editCategory path as an existing one, so
     * creating and editing share one editor flow.
     */
    @Override
    public void onFabClicked() {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        presenter.editCategory(new Category());
    }

    /**
     * Reached from CategoryChooserDialog through the target fragment set in showMoveTargetChooser.
     * The chosen category is passed as the second argument of deleteCategory, where onDeleteClick
     * passes null.
     */
    @Override
    public void onCategoryMove(Category category, Category targetCategory) {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        presenter.deleteCategory(category, targetCategory);
    }

    /**
     * Undoing hands the same target category and note list back to restoreCategory.
     */
    @Override
    public void showCategoryDeleted(Category targetCategory, List<Note> notes) {
        DeleteUndoBar undoBar = new DeleteUndoBar(targetCategory, notes);
        undoBar.showUndoBar(new DeleteUndoBar.DeleteUndoListener() {
            @Override
            public void onUndo(Category targetCategory, List<Note> notes) {
                BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
                presenter.restoreCategory(targetCategory, notes);
            }
        }, getView());
    }

    /**
     * The category travels under "exclude_entity". setTargetFragment(this, 0) lets the dialog
     * reach this fragment, which implements CategoryMoveListener and so receives onCategoryMove.
     */
    @Override
    public void showMoveTargetChooser(Category category) {
        Bundle args = new Bundle();
        args.putSerializable("exclude_entity", category);

        CategoryChooserDialog dialog = new CategoryChooserDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "change_category_dialog");
    }

    public BookmarkListContract.View createListView() {
        return new CategoryView(this);
    }

    /**
     * Unlike the move chooser, this dialog gets no target fragment, so it cannot call back into
     * this fragment directly.
     */
    @Override
    public void showDefaultCategoryWarning(Category category) {
        Bundle args = new Bundle();
        args.putSerializable("entity", category);

        DeleteDefaultCategoryWarningDialog dialog = new DeleteDefaultCategoryWarningDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "delete_default_category_warning_dialog");
    }

    /**
     * New and existing categories both reach the editor through this one argument key.
     */
    @Override
    public void showCategoryEditor(Category category) {
        Bundle args = new Bundle();
        args.putSerializable("category_entity", category);

        EditCategoryDialog dialog = new EditCategoryDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "edit_category_dialog");
    }

    /**
     * Replaces the adapter's whole item list with the presenter's result.
     */
    @Override
    public void showCategories(List<Category> categories) {
        adapter.setItems(categories);
    }

    /**
     * Passes no target category; the variant with a target comes through onCategoryMove.
     */
    @Override
    public void onDeleteClick(int pos) {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        presenter.deleteCategory((Category) adapter.getItemAt(pos), (Category) null);
    }

    /**
     * Serves both a tap on the row and the "edit" entry of the row's popup menu.
     */
    @Override
    public void onItemClicked(int pos) {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        presenter.editCategory((Category) adapter.getItemAt(pos));
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * onMoveCommitted calls this with (newPosition, newPosition + 1), so the moved category is
     * read at its new index and the category now below it supplies the new order value. For
     * example, if three rows have positions 10, 20, 30 and the first is dropped last, index 3
     * yields null, so the row at index 1 (position 30 after the move) is used and the category
     * gets 30 + 10 = 40.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        BookmarkListContract.Presenter presenter = (BookmarkListContract.Presenter) getPresenter();
        int offset = 0;
        Category toOrder = (Category) adapter.getItemAt(toPosition);
        Category category = (Category) adapter.getItemAt(fromPosition);
        if (toOrder == null) {
            // Dropped after the last item: place it behind the previous one
            toOrder = (Category) adapter.getItemAt(fromPosition - 1);
            offset = 10;
        }
        presenter.moveCategory(category, toOrder.getPosition() + offset);
    }

    /**
     * The adapter must exist before restoreState, because a presenter result delivered through
     * showCategories writes into it. The touch helper is attached last, once the RecyclerView has
     * its layout manager and adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CategoryAdapter(this);

        getComponent().getRecyclerView().setLayoutManager(new LinearLayoutManager(view.getContext()));
        getComponent().getRecyclerView().setAdapter(adapter);

        getPresenter().restoreState(getArguments());

        itemTouchHelper = new ItemTouchHelper(new DragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(getComponent().getRecyclerView());
    }

    /**
     * Bridges ReorderableAdapter to category rows. Each holder receives the fragment's callback
     * interface, and committed drags are reported back to the fragment.
     */
    private static class CategoryAdapter extends ReorderableAdapter {
        /**
         * Despite its name, this holds the fragment passed in onViewCreated, typed as
         * BookmarkListContract.Adapter.
         */
        private BookmarkListContract.Adapter presenter;

        public CategoryAdapter(BookmarkListContract.Adapter presenter) {
            this.presenter = presenter;
        }

        /**
         * setItem stores the callback interface rather than a Category, so getItem() in the holder
         * returns that callback. The Category is only supplied later, in bind.
         */
        public CategoryView.CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.category_item, parent, false);

            CategoryView.CategoryViewHolder holder = new CategoryView.CategoryViewHolder(v);
            holder.setItem(presenter);

            return holder;
        }

        public void bindCategory(CategoryView.CategoryViewHolder holder, Category category) {
            holder.bind(category);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        /**
         * Only the new position is forwarded: onItemMoved reads the moved row at newPosition and
         * its lower neighbour at newPosition + 1.
         */
        @Override
        public void onMoveCommitted(int oldPosition, int newPosition) {
            presenter.onItemMoved(newPosition, newPosition + 1);
        }

        /**
         * The casts rely on this adapter holding only Category items and creating only
         * CategoryViewHolder instances.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder holder, Model item) {
            bindCategory((CategoryView.CategoryViewHolder) holder, (Category) item);
        }
    }

    /**
     * Component that looks up the R.id.list RecyclerView once the view has been inflated.
     */
    private static class CategoryView extends BaseComponent implements BookmarkListContract.View {
        private RecyclerView recyclerView;

        public CategoryView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public void onInit() {
            recyclerView = (RecyclerView) findView(R.id.list);
        }

        @Override
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * getItem() returns the BookmarkListContract.Adapter callback, so every user action is
         * reported by adapter position rather than by object.
         */
        public static class CategoryViewHolder extends BaseComponent.BaseViewHolder<Category, BookmarkListContract.Adapter> implements View.OnClickListener, View.OnTouchListener, PopupMenu.OnMenuItemClickListener {
            private TextView titleView;
            private TextView countView;
            private ImageButton menuButton;
            private ImageView dragImageView;

            public CategoryViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(R.id.title);
                countView = (TextView) view.findViewById(R.id.count);
                menuButton = (ImageButton) view.findViewById(R.id.button);
                dragImageView = (ImageView) view.findViewById(R.id.drag_img);
                // One holder acts as the listener for three sources: touches on the drag handle,
                // clicks on the menu button, and clicks on the whole row.
                dragImageView.setOnTouchListener(this);
                menuButton.setOnClickListener(this);
                view.setOnClickListener(this);
            }

            /**
             * A down event on the handle starts the drag at once and is consumed. All other touch
             * events return false so normal handling continues.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (DragCallback.isDownAction(event)) {
                    getItem().startDrag(this);
                    return true;
                }
                return false;
            }

            /**
             * The menu button and the row share this listener, so the view id decides between
             * opening the popup and reporting a row tap.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button) {
                    showPopupMenu(v);
                    return;
                }
                getItem().onItemClicked(getAdapterPosition());
            }

            protected void showPopupMenu(View view) {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_category_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }

            /**
             * Each of the three entries maps to one callback. Any other id returns false, leaving
             * the click unhandled.
             */
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_edit:
                        getItem().onItemClicked(getAdapterPosition());
                        return true;
                    case R.id.menu_item_is_default:
                        getItem().onDefaultClick(getAdapterPosition());
                        return true;
                    case R.id.menu_item_delete:
                        getItem().onDeleteClick(getAdapterPosition());
                        return true;
                }
                return false;
            }

            /**
             * Both branches set the typeface because holders are recycled; without the NORMAL
             * branch, a row reused after showing the default category would stay bold. A count of
             * zero or less shows the "empty" string instead of a formatted number.
             */
            public void bind(Category category) {
                if (category.isDefault()) {
                    titleView.setTypeface(null, Typeface.BOLD);
                } else {
                    titleView.setTypeface(null, Typeface.NORMAL);
                }
                if (category.getCount() > 0) {
                    countView.setText(countView.getContext().getString(R.string.category_note_count, category.getCount()));
                } else {
                    countView.setText(countView.getContext().getString(R.string.category_note_count_empty));
                }
                titleView.setText(category.getName());
            }
        }
    }
}
