/*
 * Shows trashed notes using the shared note-list fragment. It offers three levels of action: a
 * "clean trash" options item, restore and purge for the current selection, and a per-row popup
 * that restores or purges one note. Single-row actions wrap the note at that adapter position in a
 * one-element list for restoreClips or purgeClips. The presenter reports each outcome through
 * showRestoreResult, showPurgeResult or showCleanResult. Each shows a CategoryUndoBar whose undo
 * passes the notes to the matching undo method. TrashAdapter gives rows the trash popup, and those
 * rows call back into this fragment as TrashContract.Adapter.
 */
package belvotro.clipboard.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.TrashContract;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NoteListPresenterImpl;
import belvotro.clipboard.notelist.BaseNoteListFragment;
import belvotro.clipboard.view.dialog.CategoryUndoBar;

import java.util.ArrayList;
import java.util.List;

public class TrashFragment extends BaseNoteListFragment<TrashContract.Presenter> implements TrashContract.Adapter, TrashContract.Contract {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trash_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so the framework calls onCreateOptionsMenu and the "clean trash" item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_trash, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only "clean trash" is handled here; any other item id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_clean_trash) {
            getPresenter().cleanTrash();
            return true;
        }
        return false;
    }

    public TrashContract.Presenter createTrashPresenter() {
        return new NoteListPresenterImpl(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    @Override
    protected void inflateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_multiple_notes_trash, menu);
    }

    /**
     * Restore and purge act on the current selection. super runs afterwards, so the base class
     * sees every item as well.
     */
    @Override
    protected void onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete_from_trash_notes) {
            getPresenter().purgeSelected();
        } else if (id == R.id.action_restore_notes) {
            getPresenter().restoreSelected();
        }
        super.onMenuItemSelected(item);
    }

    /**
     * Overrides the base adapter so rows use TrashNoteViewHolder, which has the trash popup menu.
     */
    @Override
    protected BaseNoteListFragment.NoteListAdapter createAdapter() {
        return new TrashAdapter(this);
    }

    /**
     * The note at the row's position is sent as a one-item list, so single-row and multi-select
     * restores share restoreClips.
     */
    @Override
    public void onItemRestored(int position) {
        List items = new ArrayList<>();
        items.add(adapter.getItemAt(position));
        ((TrashContract.Presenter) getPresenter()).restoreClips(items);
    }

    /**
     * Same pattern as onItemRestored, sending a one-item list to purgeClips.
     */
    @Override
    public void onItemPurged(int position) {
        List items = new ArrayList<>();
        items.add(adapter.getItemAt(position));
        ((TrashContract.Presenter) getPresenter()).purgeClips(items);
    }

    /**
     * Two message resources are given to the undo bar; undoing sends the confirmed notes to
     * undoRestore.
     */
    @Override
    public void showRestoreResult(List<Note> notes) {
        CategoryUndoBar undoBar = new CategoryUndoBar(notes, R.string.restore_note_confirmation, R.string.restore_notes_confirmation);
        undoBar.show(new CategoryUndoBar.UndoListener() {
            @Override
            public void onUndo(List<Note> confirmedNotes) {
                getPresenter().undoRestore(confirmedNotes);
            }
        }, getView());
    }

    @Override
    public void showPurgeResult(List<Note> notes) {
        CategoryUndoBar undoBar = new CategoryUndoBar(notes, R.string.delete_from_trash_confirmation, R.string.delete_from_trash_confirmation_notes);
        undoBar.show(new CategoryUndoBar.UndoListener() {
            @Override
            public void onUndo(List<Note> confirmedNotes) {
                getPresenter().undoPurge(confirmedNotes);
            }
        }, getView());
    }

    /**
     * Only one message resource is used here, unlike the restore and purge bars.
     */
    @Override
    public void showCleanResult(List<Note> notes) {
        CategoryUndoBar undoBar = new CategoryUndoBar(notes, R.string.clean_trash_confirmation);
        undoBar.show(new CategoryUndoBar.UndoListener() {
            @Override
            public void onUndo(List<Note> confirmedNotes) {
                getPresenter().undoClean(confirmedNotes);
            }
        }, getView());
    }

    @Override
    public TrashContract.Presenter createPresenter() {
        return createTrashPresenter();
    }

    /**
     * Only encloses TrashNoteViewHolder; this file never creates an instance of it.
     */
    private static class NoteViewHolderBase extends NoteListView {

        protected NoteViewHolderBase() {
            super(null);
        }

        private static class TrashNoteViewHolder extends NoteListView.NoteViewHolder<TrashContract.Adapter> {
            TrashNoteViewHolder(View v) {
                super(v);
            }

            /**
             * Same popup mechanics as the base holder, but with the trash item menu and this
             * holder as the listener.
             */
            @Override
            protected void showPopupMenu(View view) {
                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_trash_note_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }

            /**
             * The base class gets the item first. Only when it reports false are the restore and
             * purge ids checked, each reporting the row's adapter position.
             */
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (!super.onMenuItemClick(menuItem)) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_item_restore:
                            getItem().onItemRestored(getAdapterPosition());
                            break;
                        case R.id.menu_item_delete_from_trash:
                            getItem().onItemPurged(getAdapterPosition());
                            break;
                    }
                }
                return false;
            }
        }
    }

    /**
     * The fragment is passed to the base adapter as TrashContract.Adapter, and createHolder is
     * routed to the trash holder.
     */
    private static class TrashAdapter extends NoteListAdapter {
        TrashAdapter(TrashContract.Adapter presenter) {
            super(presenter);
        }

        @Override
        protected NoteListView.NoteViewHolder createHolder(View v) {
            return createNoteViewHolder(v);
        }

        protected NoteViewHolderBase.TrashNoteViewHolder createNoteViewHolder(
                View v) {
            return new NoteViewHolderBase.TrashNoteViewHolder(v);
        }
    }
}
