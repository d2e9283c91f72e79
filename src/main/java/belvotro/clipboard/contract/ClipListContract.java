package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.SearchView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;
import belvotro.clipboard.library.view.base.BaseView;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Item;

import java.util.List;
import java.util.TreeSet;

/**
 * Base for FavoritesContract, ArchiveContract and TrashContract, which extend its Presenter and
 * Contract.
 */
public interface ClipListContract {

    interface View extends BaseView {
        RecyclerView getRecyclerView();

        android.view.View getEmptyView();

        SearchView getSearchView();

        Menu getMenu();

        boolean isSearchExpanded();

        void setQueryListener(android.support.v4.view.g.d queryListener);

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

        void onClipMoved(Item clip, int position);

        void onClipSelected(Item clip);

        void saveClip(final String category, final boolean favorite, final long folderId);

        void onCategorySelected(Category category);

        /**
         * Most actions come in two forms, one for a single clip and one for a list of clips.
         */
        void setClipFavorite(Item clip, boolean favorite);

        void setClipsFavorite(List<Item> clips, boolean favorite);

        void deleteClip(Item clip);

        void deleteClips(List<Item> clips);

        void onSearchOpened();

        void onSearchClosed();

        void onFabClicked();

        void onSelectAll();

        void clearSelection();

        void onSelectionCleared();

        void copyClip(Item clip);

        void copyClips(List<Item> clips);

        void shareClip(Item clip);

        void shareClips(List<Item> clips);

        void editClip(Item clip);
    }

    /**
     * Generic in its presenter, so each subscreen can bind its own Presenter subtype while sharing
     * these view methods.
     */
    interface Contract<P extends Presenter> extends MvpView<View, P> {
        void setLoading(boolean show);

        void showTitle(String title);

        void showClips(final List<Item> clips);

        void showClip(Item clip);

        /**
         * The selection arrives as a TreeSet of Long, so the ids are sorted ascending and hold no
         * duplicates.
         */
        void showSelection(TreeSet<Long> selection, boolean isTrash);

        void setEmptyVisible(boolean visible);

        void removeClip(final Item clip);

        void removeClips(List<Item> clips);

        void clearClips();

        void showDialog(String title, String message);

        /**
         * showClipId takes only the id, while showClip takes the whole Item.
         */
        void showClipId(long itemId);

        void updateClip(Item clip);

        void updateClips(List<Item> clips);

        void showMessage(String message);
    }

    /**
     * Adapter callbacks carry list indexes, while the presenter methods take Item objects.
     */
    interface Adapter extends ItemModel<Item> {
        void onItemClicked(int index);

        void onItemChecked(int index, boolean checked);

        void startDrag(RecyclerView.w holder);

        void onItemMoved(int index, int targetIndex);

        void onItemFavorited(int index);

        void onItemDeleted(int index);

        void onItemShared(int index);

        void onItemCopied(int index);

        void onItemEdited(int adapterPosition);
    }
}
