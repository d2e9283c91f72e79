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

/**
 * Base for FavoritesContract, ArchiveContract and TrashContract, which extend its Presenter and
 * Contract.
 */
public interface ClipListContract {

    interface View extends Component {
        RecyclerView getRecyclerView();

        android.view.View getEmptyView();

        SearchView getSearchView();

        Menu getMenu();

        boolean isSearchExpanded();

        void setQueryListener(android.support.v4.view.MenuItemCompat.OnActionExpandListener queryListener);

        void hideKeyboard();

        /**
         * The view fills whatever menu it is given, such as a context menu.
         */
        void inflateMenu(Menu contextMenu);
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);

        void onLoad();

        void onRefresh();

        void onClipMoved(Note clip, int position);

        void onClipSelected(Note clip);

        void saveClip(final String category, final boolean favorite, final long folderId);

        void onCategorySelected(Category category);

        /**
         * Most actions come in two forms, one for a single clip and one for a list of clips.
         */
        void setClipFavorite(Note clip, boolean favorite);

        void setClipsFavorite(List<Note> clips, boolean favorite);

        void deleteClip(Note clip);

        void deleteClips(List<Note> clips);

        void onSearchOpened();

        void onSearchClosed();

        void onFabClicked();

        void onSelectAll();

        void clearSelection();

        void onSelectionCleared();

        void copyClip(Note clip);

        void copyClips(List<Note> clips);

        void shareClip(Note clip);

        void shareClips(List<Note> clips);

        void editClip(Note clip);
    }

    /**
     * Generic in its presenter, so each subscreen can bind its own Presenter subtype while sharing
     * these view methods.
     */
    interface Contract<P extends Presenter> extends MvpView<View, P> {
        void setLoading(boolean show);

        void showTitle2(String title);

        void showClips(final List<Note> clips);

        void showClip(Note clip);

        /**
         * The selection arrives as a TreeSet of Long, so the ids are sorted ascending and hold no
         * duplicates.
         */
        void showSelection(TreeSet<Long> selection, boolean isTrash);

        void setEmptyVisible(boolean visible);

        void removeClip(final Note clip);

        void removeClips(List<Note> clips);

        void clearClips();

        void showDialog(String title, String message);

        /**
         * showClipId takes only the id, while showClip takes the whole Note.
         */
        void showClipId(long itemId);

        void updateClip(Note clip);

        void updateClips(List<Note> clips);

        void showMessage(String message);
    }

    /**
     * Adapter callbacks carry list indexes, while the presenter methods take Note objects.
     */
    interface Adapter extends ItemModel<Note> {
        void onItemClick2(int index);

        void onItemChecked(int index, boolean checked);

        void startDrag(RecyclerView.ViewHolder holder);

        void onItemMoved(int index, int targetIndex);

        void onItemFavorited(int index);

        void onItemDeleted(int index);

        void onItemShared(int index);

        void onItemCopied(int index);

        void onItemEdited(int adapterPosition);
    }
}
