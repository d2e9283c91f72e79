/*
 * Shows notes in a RecyclerView and links row gestures, the selection action mode and drag
 * reordering to a ClipListContract presenter. The presenter pushes data in through showClips and
 * showSelection, and asks for dialogs, share and print intents and undo bars through the other
 * view methods. Each row holder gets the fragment as its item, and calls it back with an adapter
 * position; the fragment looks up the Note there and forwards it to the presenter. A drag starts
 * when the row's handle is pressed and goes through an ItemTouchHelper; the adapter reports the
 * finished move back through onItemMoved. The drag flag and the saved scroll state are kept in
 * fields, so values that arrive before the list exists, or before its first data, can be applied
 * later.
 */
package belvotro.clipboard.notelist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import belvotro.clipboard.EditNoteActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.ViewNoteActivity;
import belvotro.clipboard.contract.ClipListContract;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.WebPrinter;
import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.recycler.ReorderableAdapter;
import belvotro.clipboard.library.drag.DragCallback;
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.view.dialog.CategoryChooserDialog;
import belvotro.clipboard.view.dialog.CategoryUndoBar;
import belvotro.clipboard.view.dialog.MergeNotesDialog;
import belvotro.clipboard.view.dialog.NoteActionsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Base fragment that subclasses extend with a concrete presenter type. It can override
 * createComponent, createAdapter, inflateMenu and onMenuItemSelected to change the list view, the
 * rows or the selection menu.
 */
public abstract class BaseNoteListFragment<P extends ClipListContract.Presenter>
        extends BaseFragment<ClipListContract.View, P>
    implements
        ClipListContract.Adapter,
        ClipListContract.Contract<P>,
        CategoryChooserDialog.CategorySelectionListener,
        MergeNotesDialog.MergeNotesListener {

    /**
     * Last requested drag mode. It is kept here so it survives until the adapter exists and can be
     * applied to it in onViewCreated.
     */
    protected boolean dragEnabled = false;
    /**
     * Whether the selection action mode is showing. setActionModeActive compares against it, so
     * the mode is only started or finished when the state actually changes.
     */
    protected boolean actionModeActive = false;
    /**
     * The running action mode, or null when none is showing. It is needed to update the title and
     * to finish the mode.
     */
    protected ActionMode actionMode;
    /**
     * Scroll state read from the saved bundle. showClips applies it to the first list it receives
     * and then clears it.
     */
    protected Parcelable listState;
    protected LinearLayoutManager layoutManager;
    protected NoteListAdapter adapter;
    /**
     * Created in onViewCreated, so startDrag must not be called before the view exists.
     */
    protected ItemTouchHelper touchHelper;


    @Override
    public ClipListContract.View createComponent() {
        return newListView();
    }

    /**
     * Public hook that creates the component; createComponent delegates here.
     */
    public ClipListContract.View newListView() {
        return new NoteListView(this);
    }

    /**
     * Subclasses can override this to supply an adapter with other row holders.
     */
    protected NoteListAdapter createAdapter() {
        return new NoteListAdapter(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is not used; the fragment's view is the note list layout inflated
        // on the next line.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_note_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is rebuilt every time the view is created, and the layout manager and touch
        // helper below are tied to it.
        adapter = createAdapter();
        // Applies a mode that setDragEnabled may have set before the view existed.
        adapter.setDragEnabled(dragEnabled);
        layoutManager = new LinearLayoutManager(view.getContext());
        getComponent().getRecyclerView().setLayoutManager(layoutManager);
        getComponent().getRecyclerView().setAdapter(adapter);

        // Lets the presenter read its setup from the fragment arguments once the list and adapter
        // are in place.
        getPresenter().restoreState(getArguments());

        // Setup drag support
        touchHelper = new ItemTouchHelper(new DragCallback(adapter));
        touchHelper.attachToRecyclerView(getComponent().getRecyclerView());

        // Only the saved scroll position is read here. It is applied later, in showClips, because
        // the list is still empty at this point.
        if (savedInstanceState != null && savedInstanceState.containsKey("list_state")) {
            listState = savedInstanceState.getParcelable("list_state");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout manager is null until onViewCreated has run, so state saved before that has
        // no list position.
        if (layoutManager != null) {
            outState.putParcelable("list_state", layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        // Hands the holder to the ItemTouchHelper, which then follows the finger until release and
        // reports the moves through DragCallback.
        touchHelper.startDrag(holder);
    }

    protected void inflateMenu(Menu menu) {
        // Fills the action mode menu shown while notes are selected; actionModeCallback calls it
        // from onCreateActionMode.
        getActivity().getMenuInflater().inflate(R.menu.menu_multiple_notes_main, menu);
    }

    protected void onMenuItemSelected(MenuItem item) {
        // Each case forwards the action to the presenter, which acts on its own set of selected
        // notes. Ids not listed here are ignored.
        switch (item.getItemId()) {
            case R.id.action_add_to_favorite:
                getPresenter().addSelectedToFavorites();
                return;
            case R.id.action_change_category:
                getPresenter().requestCategoryChange();
                return;
            case R.id.action_delete_notes:
                getPresenter().deleteSelected();
                return;
            case R.id.action_merge_notes:
                getPresenter().requestMerge();
                return;
            case R.id.action_print_notes:
                getPresenter().printSelected();
                return;
            case R.id.action_select_all:
                getPresenter().selectAll();
                return;
            case R.id.action_share_notes:
                getPresenter().shareSelected();
                return;
        }
    }

    @Override
    public void printNotes(String message) {
        // Passes the text to WebPrinter along with the note print template resource.
        new WebPrinter(getContext()).printStringResource(R.string.note_print_container_template, message);
    }

    @Override
    public void shareNotes(String text) {
        // Sends the combined text of several notes as a plain-text ACTION_SEND through a system
        // chooser. The chooser is titled with the multi-note share string.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_notes_dialog_title)));
    }

    @Override
    public void shareNote(String text, String heading) {
        // Same plain-text share as shareNotes, but with the single-note chooser title. The heading
        // argument is not added to the intent.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_dialog_title)));
    }

    @Override
    public void showMergeDialog(long id) {
        // The category id is passed to the dialog under the "category" key. Because the fragment
        // is set as the target, the dialog's result comes back through onMerge.
        Bundle arguments = new Bundle();
        arguments.putLong("category", id);
        MergeNotesDialog dialog = new MergeNotesDialog();
        dialog.setArguments(arguments);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "merge_dialog");
    }

    @Override
    public void showActions(Note note) {
        // The note goes in as a serializable "entity" argument. No target fragment is set, so the
        // dialog does not report back to this fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", note);
        NoteActionsDialog dialog = new NoteActionsDialog();
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "note_action_dialog");
    }

    @Override
    public void showCategoryChooser() {
        // With this fragment as the target, the chosen category comes back through
        // onCategorySelected.
        CategoryChooserDialog dialog = new CategoryChooserDialog();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "change_category_dialog");
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        getComponent().getEmptyView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showClips(List clips) {
        // Replaces the adapter's whole item list. Rows are bound from it through bindItem and
        // bindNote.
        adapter.setItems(clips);
        // The scroll state is applied after the items are set, so it can position within the new
        // list. It is applied once, so later refreshes keep the user's scrolling.
        layoutManager.onRestoreInstanceState(listState);
        // When listState is null, LinearLayoutManager ignores it, because it only applies its own
        // SavedState type.
        listState = null;
    }

    @Override
    public void openEditor(Note note) {
        // The editor gets the whole Note as the "note_entity" extra. openViewer passes it the same
        // way to the viewer.
        Intent i = new Intent(getActivity(), EditNoteActivity.class);
        i.putExtra("note_entity", note);
        startActivity(i);
    }

    @Override
    public void openViewer(Note note) {
        Intent i = new Intent(getActivity(), ViewNoteActivity.class);
        i.putExtra("note_entity", note);
        startActivity(i);
    }

    @Override
    public void showDeleted(final List notes) {
        // The undo bar picks between the singular and plural confirmation strings for the notes
        // passed in. If the user taps undo, the same notes go back to the presenter's undoDelete.
        new CategoryUndoBar(notes,
                R.string.delete_confirmation_note,
                R.string.delete_confirmation_notes).show(new CategoryUndoBar.UndoListener() {
            @Override
            public void onUndo(List<Note> notes) {
                getPresenter().undoDelete(notes);
            }
        }, getView());
    }

    @Override
    public void showMoved(final List notes) {
        // Only one confirmation string is given here. Undo passes the moved notes to the
        // presenter's undoMove.
        new CategoryUndoBar(notes,
                R.string.move_to_category_confirmation_note).show(new CategoryUndoBar.UndoListener() {
            @Override
            public void onUndo(List<Note> notes) {
                getPresenter().undoMove(notes);
            }
        }, getView());
    }

    @Override
    public void onItemCopied(int position, boolean close) {
        // close tells the presenter whether to close after copying; it is true only for the
        // popup's "copy and close" item.
        getPresenter().copyClip((Note) adapter.getItemAt(position), close);
    }

    @Override
    public void onItemToggled(int position) {
        // The presenter updates its selection first. This row is then rebound so its checkbox
        // shows the new state; other rows change through showSelection.
        getPresenter().toggleSelection((Note) adapter.getItemAt(position));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemShared(int position) {
        ((ClipListContract.Presenter) getPresenter()).shareClip((Note) adapter.getItemAt(position));
    }

    @Override
    public void onItemViewed(int position) {
        // The remaining row callbacks each take the Note at the reported position and hand it to
        // the matching presenter call.
        getPresenter().viewClip((Note) adapter.getItemAt(position));
    }

    @Override
    public void onItemClicked(int position) {
        getPresenter().onClipClicked((Note) adapter.getItemAt(position));
    }

    @Override
    public void onItemDeleted(int position) {
        // A single deleted row is wrapped in a list because deleteClips works on lists, the same
        // way multi-selection deletes do.
        ArrayList items = new ArrayList();
        items.add(adapter.getItemAt(position));
        ((ClipListContract.Presenter) getPresenter()).deleteClips(items);
    }

    @Override
    public void onItemEdited(int position) {
        ((ClipListContract.Presenter) getPresenter()).editClip((Note) adapter.getItemAt(position));
    }

    /**
     * fromPosition is the moved note; toPosition points at the note whose stored ordering value it
     * should take. When the move reached the end there is no note there, so the note just before
     * the moved one is used, plus 10. Example: five rows, note dropped at index 2 and the note at
     * index 3 has position 40, so onClipMoved gets 40. If it is dropped at index 4, index 5 is
     * empty and index 3 has position 30, so it gets 40.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Note note = (Note) adapter.getItemAt(fromPosition);

        int delta = 0;

        Note note2 = (Note) adapter.getItemAt(toPosition);

        // Moved past the last item: place it after the previous one
        if (note2 == null) {
            note2 = (Note) adapter.getItemAt(fromPosition - 1);
            delta = 10;
        }

        ((ClipListContract.Presenter) getPresenter()).onClipMoved(note, note2.getPosition() + delta);
    }

    @Override
    public void setDragEnabled(boolean enabled) {
        // Only the adapter's flag is updated and nothing is redrawn here. Rows show the new mode
        // the next time they are bound.
        dragEnabled = enabled;
        if (adapter != null) {
            adapter.setDragEnabled(enabled);
        }
    }

    @Override
    public void onMerge(String subject, boolean merge, long id) {
        // Callback from MergeNotesDialog. subject, merge and the category id go unchanged to the
        // presenter, which merges its selected notes.
        getPresenter().mergeSelected(subject, merge, id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCategorySelected(Category category) {
        ((ClipListContract.Presenter) getPresenter()).onCategorySelected(category);
    }

    /**
     * Idempotent for a given state: repeated calls with the same value only refresh the title.
     */
    public void setActionModeActive(boolean active) {

        // The mode is started or finished only when the state flips. All rows are then rebound so
        // they show or hide their checkboxes and drag handles.
        if (actionModeActive != active) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            if (active) {
                // The action mode is started from the activity's toolbar, which the activity
                // layout must contain as R.id.toolbar.
                actionMode = toolbar.startActionMode(actionModeCallback);
            } else if (actionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which asks the presenter to clear
                // its selection.
                actionMode.finish();
                actionMode = null;
            }

            actionModeActive = active;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }

        // The title shows the selected count, for example "3", and is refreshed on every call
        // while the mode is active, not only when it starts.
        if (active && actionMode != null) {
            actionMode.setTitle(Integer.toString(adapter.getSelectedCount()));
        }
    }

    /**
     * Links the action mode to this fragment. Menu creation and clicks go through the overridable
     * inflateMenu and onMenuItemSelected.
     */
    protected ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            onMenuItemSelected(item);
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            inflateMenu(menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((ClipListContract.Presenter) getPresenter()).clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    };
    /**
     * The presenter's selected ids go to the adapter, and the action mode is active exactly while
     * the set is non-empty. Rows are rebound only when the mode flips, or here when everything is
     * selected; otherwise onItemToggled refreshes the single changed row.
     */
    @Override
    public void showSelection(TreeSet ids, boolean allSelected) {
        adapter.setSelectedIds(ids);
        setActionModeActive(ids.size() > 0);
        if (allSelected) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }


    /**
     * Holds the list, the empty view and the options menu for the fragment. The search methods all
     * look up the menu's action_search item.
     */
    public static class NoteListView extends BaseComponent implements ClipListContract.View {

        private RecyclerView recyclerView;
        private View emptyView;
        private Menu menu;

        public NoteListView(MvpView host) {
            super(host);
        }


        /**
         * Does nothing until inflateMenu has supplied a menu, so callers must set the listener
         * after the menu is created.
         */
        @Override
        public void setSearchExpandListener(MenuItemCompat.OnActionExpandListener expandListener) {
            if (getMenu() != null) {
                MenuItemCompat.setOnActionExpandListener(getMenu().findItem(R.id.action_search), expandListener);
            }
        }

        @Override
        public void inflateMenu(Menu menu) {
            // Only keeps the menu; inflating it is left to the caller. The search methods use this
            // reference.
            this.menu = menu;
        }

        @Override
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @Override
        public View getEmptyView() {
            return emptyView;
        }

        @Override
        public SearchView getSearchView() {
            // Returns null before a menu has been supplied.
            return menu != null ? (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) : null;
        }

        @Override
        public Menu getMenu() {
            return menu;
        }

        @Override
        public boolean isSearchExpanded() {
            return getMenu() != null && MenuItemCompat.isActionViewExpanded(getMenu().findItem(R.id.action_search));
        }

        @Override
        public void expandSearch() {

            if (getMenu() != null) {
                MenuItemCompat.expandActionView(getMenu().findItem(R.id.action_search));
            }
        }

        @Override
        public void onInit() {
            // Looks up the list and the empty view once the component is initialised.
            // getRecyclerView and getEmptyView return null before this.
            recyclerView = (RecyclerView) findView(R.id.list);
            emptyView = findView(R.id.empty);
        }

        /**
         * Row holder whose item is the callback (the fragment), not the note. Gestures are
         * reported as callbacks with getAdapterPosition, so the callback must look up the current
         * note itself.
         */
        public static class NoteViewHolder<H extends ClipListContract.Adapter> extends BaseComponent.BaseViewHolder<Note, H> implements
                View.OnClickListener,
                View.OnLongClickListener,
                View.OnTouchListener,
                PopupMenu.OnMenuItemClickListener {

            private TextView bodyView;
            private TextView titleView;
            private TextView dateView;
            /**
             * Set on each bind, but not read elsewhere in this class.
             */
            private long noteId;
            private boolean selectMode;
            private boolean dragEnabled;
            private ImageButton menuButton;
            private ImageView dragHandle;
            private CheckBox checkBox;
            private FrameLayout dragContainer;
            private FrameLayout dragPlaceholder;

            public NoteViewHolder(View itemView) {
                super(itemView);
                selectMode = false;
                dragEnabled = false;

                bodyView = (TextView) itemView.findViewById(R.id.body);
                titleView = (TextView) itemView.findViewById(R.id.title);
                dateView = (TextView) itemView.findViewById(R.id.date);
                menuButton = (ImageButton) itemView.findViewById(R.id.button);
                dragHandle = (ImageView) itemView.findViewById(R.id.drag_img);
                checkBox = (CheckBox) itemView.findViewById(R.id.multiple_select);
                dragContainer = (FrameLayout) itemView.findViewById(R.id.draggable_container);
                dragPlaceholder = (FrameLayout) itemView.findViewById(R.id.draggable_placeholder);

                menuButton.setOnClickListener(this);
                dragHandle.setOnTouchListener(this);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            /**
             * When drag or selection mode is on, the container holding the handle and checkbox
             * takes the slot. Otherwise the placeholder fills it, so row content keeps a
             * consistent layout.
             */
            private void updateDragViews() {
                boolean modesActive = dragEnabled || selectMode;

                dragPlaceholder.setVisibility(modesActive ? View.GONE : View.VISIBLE);
                dragContainer.setVisibility(modesActive ? View.VISIBLE : View.GONE);
            }

            protected void showPopupMenu(View view) {
                // The popup is anchored to the tapped menu button. Its clicks come back to
                // onMenuItemClick.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();

                menuInflater.inflate(R.menu.menu_note_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }

            /**
             * The body view shows the note's title, cut to 300 characters plus "..." (a
             * 450-character title shows its first 300 characters followed by the ellipsis). The
             * title view shows the note's body and is hidden when that body is empty. Typeface and
             * visibility are set in both branches because holders are recycled and would otherwise
             * keep the previous note's values.
             */
            public void bindNote(Note note) {
                String noteBody;
                noteId = note.getId();

                noteBody = note.getTitle();

                if (noteBody.length() > 300) {
                    noteBody = noteBody.substring(0, 300) + "...";
                }

                bodyView.setText(noteBody);
                dateView.setText(DateFormatter.parseAndFormatRelative(note.getCreatedDatetime(), itemView.getContext()));

                if (TextUtils.isEmpty(note.getBody())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }

                if (note.isCurrent()) {
                    bodyView.setTypeface(null, Typeface.BOLD);
                } else {
                    bodyView.setTypeface(null, Typeface.NORMAL);
                }

                titleView.setText(note.getBody());
            }

            /**
             * The drag flag is stored here so setSelectionMode can hide the handle during
             * selection and bring it back afterwards.
             */
            public void setDragEnabled(boolean active) {
                dragEnabled = active;
                dragHandle.setVisibility(active ? View.VISIBLE : View.GONE);

                updateDragViews();
            }

            /**
             * Selection mode wins over drag mode: the handle shows only when drag is enabled and
             * no selection is active. bindNote calls this after setDragEnabled so that it gets the
             * last word.
             */
            public void setSelectionMode(boolean selectionMode) {
                selectMode = selectionMode;
                checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                dragHandle.setVisibility(!selectionMode && dragEnabled ? View.VISIBLE : View.GONE);

                updateDragViews();
            }

            public void setChecked(boolean active) {
                checkBox.setChecked(active);
            }

            @Override
            public void onClick(View view) {

                // Only the row's menu button has this id, so any other click is on the row itself.
                if (view.getId() == R.id.button) {
                    showPopupMenu(view);
                    return;
                }

                // In selection mode a tap acts like a long press and goes to onItemToggled.
                if (selectMode) {
                    getItem().onItemToggled(getAdapterPosition());
                    return;
                }

                getItem().onItemClicked(getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                // Always starts or extends a selection, whatever the current mode.
                getItem().onItemToggled(getAdapterPosition());
                // Consumed, so releasing the finger does not also deliver onClick (the tap action,
                // on a holder the rebind may already have detached).
                return true;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item forwards the row's position to the matching callback. Unhandled ids
                // return false so the popup can treat the click as unconsumed.
                switch (item.getItemId()) {
                    case R.id.menu_item_copy:
                        getItem().onItemCopied(getAdapterPosition(), false);
                        return true;
                    case R.id.menu_item_copy_and_close:
                        getItem().onItemCopied(getAdapterPosition(), true);
                        return true;
                    case R.id.menu_item_delete:
                        getItem().onItemDeleted(getAdapterPosition());
                        return true;
                    case R.id.menu_item_edit:
                        getItem().onItemEdited(getAdapterPosition());
                        return true;
                    case R.id.menu_item_share:
                        getItem().onItemShared(getAdapterPosition());
                        return true;
                    case R.id.menu_item_view:
                        getItem().onItemViewed(getAdapterPosition());
                        return true;
                }

                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pressing the drag handle starts the drag at once, without a long press.
                // Returning true consumes the touch so the row's click and long-click listeners do
                // not also fire.
                if (DragCallback.isDownAction(event)) {
                    ((ClipListContract.Adapter) getItem()).startDrag(this);
                    return true;
                }

                return false;
            }
        }
    }

    /**
     * Binds notes to NoteViewHolder rows and reports completed drag moves. It uses the selection
     * state kept by ReorderableAdapter to decide each row's mode.
     */
    public static class NoteListAdapter extends ReorderableAdapter {

        /**
         * Despite its name, this is the row callback, the fragment, that every holder gets as its
         * item.
         */
        private ClipListContract.Adapter presenter;
        /**
         * Applied to rows only when they are bound; setDragEnabled does not redraw anything.
         */
        private boolean dragEnabled;

        public NoteListAdapter(ClipListContract.Adapter mPresenter) {
            presenter = mPresenter;
            dragEnabled = false;
        }

        /**
         * Subclasses can override this to use another holder built on the same layout.
         */
        protected NoteListView.NoteViewHolder createHolder(View view) {
            return new NoteListView.NoteViewHolder(view);
        }

        public NoteListView.NoteViewHolder inflateHolder(ViewGroup parent, int viewType) {
            NoteListView.NoteViewHolder holder = createHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false));
            // Gives the holder the callback it uses for every click, menu and drag event.
            holder.setItem(presenter);
            return holder;
        }

        @Override
        public void onMoveCommitted(int oldPosition, int newPosition) {
            // Only the final drop index is reported. onItemMoved treats it as the moved note and
            // newPosition + 1 as the note whose ordering value it takes.
            presenter.onItemMoved(newPosition, newPosition + 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, Model model) {
            bindNote((NoteListView.NoteViewHolder) holder, (Note) model);
        }

        /**
         * The order matters. Drag mode is applied before selection mode, so during a selection the
         * handle is hidden. Selection mode is on for every row whenever any note is selected, and
         * each row's checkbox is ticked from the selected ids.
         */
        public void bindNote(NoteListView.NoteViewHolder holder, Note note) {
            holder.bindNote(note);
            holder.setDragEnabled(dragEnabled);
            holder.setSelectionMode(getSelectedCount() > 0);
            holder.setChecked(isSelected(note.getId()));
        }

        /**
         * Package-private so the fragment can set it. Rows already on screen keep their old mode
         * until they are bound again.
         */
        void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }
    }
}
