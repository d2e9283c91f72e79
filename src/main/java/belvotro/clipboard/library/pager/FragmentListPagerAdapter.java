/*
 * Feeds a state-saving fragment pager from a list of models. The injected factory creates each
 * page's fragment from the model's id, so pages are identified by id rather than by list position.
 * setItems replaces the list and refreshes the pager, with null counting as empty. positionOfId
 * and getItemIdAt translate between page position and model id.
 */
package belvotro.clipboard.library.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import belvotro.clipboard.library.content.model.Model;

import java.util.List;

public abstract class FragmentListPagerAdapter<E extends Model> extends FragmentStatePagerAdapter {

    public interface FragmentFactory {
        Fragment createFragment(long itemId);
    }

    private List<E> items;
    private FragmentFactory fragmentFactory;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, FragmentFactory fragmentFactory) {
        super(fragmentManager);
        this.fragmentFactory = fragmentFactory;
    }

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end of the list, or any position when no list is set, return null.
     */
    protected E getItemAt(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public long getItemIdAt(int position) {
        E item = getItemAt(position);
        // 0 is returned for a position with no item.
        return item != null ? item.getId() : 0;
    }

    /**
     * First position whose id matches, or -1 if none does or no list is set.
     */
    public int positionOfId(long id){
        if (items != null){
            for (int i = 0; i < items.size(); i++){
                if (items.get(i).getId() == id) return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        if (items != null) return items.size();
        return 0;
    }

    /**
     * Asks the factory on every call; a position with no item yields a null fragment.
     */
    @Override
    public Fragment getItem(int position) {
        E item = getItemAt(position);
        Fragment fragment = null;
        if (item != null) {
            fragment = fragmentFactory.createFragment(item.getId());
        }
        return fragment;
    }
}
