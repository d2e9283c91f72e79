/*
 * Declares the shared clip-list screen that ArchiveContract, FavoritesContract and TrashContract
 * extend. Row gestures enter through Adapter as list indexes. The Presenter takes Note-level
 * requests and selection-wide requests such as delete, merge, share, print and category change,
 * and answers through Contract's show and open methods. Contract is generic in its presenter type,
 * so each extending contract can bind its own Presenter subtype.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.SearchView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;
import java.util.TreeSet;

public interface ClipListContract {

    interface View extends Component {
        RecyclerView getRecyclerView();

        android.view.View getEmptyView();

        SearchView getSearchView();

        Menu getMenu();

        boolean isSearchExpanded();

        /**
         * The listener is the support-library MenuItemCompat type, and expandSearch and
         * isSearchExpanded let a caller open the search and read back its state.
         */
        void setSearchExpandListener(android.support.v4.view.MenuItemCompat.OnActionExpandListener expandListener);

        void expandSearch();

        void inflateMenu(Menu contextMenu);
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);

        void deleteSelected();

        void clearSelection();

        void onClipMoved(Note clip, int position);

        void editClip(Note clip);

        /**
         * The final modifiers on these parameters do not bind implementations in Java.
         * onMergeFinished later receives the resulting clips and a sources-deleted flag, matching
         * the deleteSources argument here.
         */
        void mergeSelected(final String separator, final boolean deleteSources, final long categoryId);

        void onCategorySelected(Category category);

        void copyClip(Note clip, boolean close);

        void onMergeFinished(List<Note> clips, boolean sourcesDeleted);

        void shareClip(Note clip);

        void deleteClips(List<Note> clips);

        void addSelectedToFavorites();

        void selectAll();

        void printSelected();

        void requestMerge();

        void shareSelected();

        void requestCategoryChange();

        void viewClip(Note clip);

        /**
         * undoMove and undoDelete take the same List<Note> type that showMoved and showDeleted
         * receive, so a list shown in a notice can be handed straight back to undo.
         */
        void undoMove(List<Note> clips);

        void toggleSelection(Note clip);

        void undoDelete(List<Note> clips);

        void onClipClicked(Note clip);
    }

    interface Contract<P extends Presenter> extends MvpView<View, P> {
        void setDragEnabled(boolean enabled);

        void shareNotes(String text);

        void showClips(final List<Note> clips);

        void openEditor(Note clip);

        /**
         * Because the selection arrives as a TreeSet of Long ids, it is sorted and holds no
         * duplicates. allSelected is passed alongside it as a separate flag.
         */
        void showSelection(TreeSet<Long> selection, boolean allSelected);

        void setEmptyVisible(boolean visible);

        void openViewer(final Note clip);

        void showDeleted(List<Note> clips);

        void showCategoryChooser();

        void shareNote(String text, String heading);

        /**
         * showMergeDialog takes only the category id, while openEditor takes the whole Note.
         */
        void showMergeDialog(long categoryId);

        void showActions(Note clip);

        void showMoved(List<Note> clips);

        /**
         * printNotes takes a single html string and shareNotes a single text string, so the
         * combined output is built before the view is called.
         */
        void printNotes(String html);
    }

    /**
     * Adapter callbacks carry list indexes, while the presenter methods take Note objects.
     */
    interface Adapter extends ItemModel<Note> {
        void onItemDeleted(int index);

        void onItemCopied(int index, boolean close);

        void startDrag(RecyclerView.ViewHolder holder);

        void onItemMoved(int index, int targetIndex);

        void onItemEdited(int index);

        void onItemViewed(int index);

        void onItemShared(int index);

        void onItemToggled(int index);

        void onItemClicked(int adapterPosition);
    }
}
