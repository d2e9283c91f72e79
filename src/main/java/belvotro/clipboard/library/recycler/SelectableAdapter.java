/*
 * Base for recycler adapters over a list of models with stable ids, plus selection state held as a
 * sorted set of model ids. Because selection is kept by id rather than position, reordering items
 * does not change which ones are selected. The caller supplies the set, and this class only reads
 * it.
 */
package belvotro.clipboard.library.recycler;

import android.support.v7.widget.RecyclerView;

import belvotro.clipboard.library.content.model.Model;

import java.util.List;
import java.util.TreeSet;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder, E extends Model> extends RecyclerView.Adapter<VH> {

    private List<E> items;
    private TreeSet<Long> selectedIds;

    public SelectableAdapter(){
        // RecyclerView refuses to change stable-id mode once an observer is registered, so it is
        // set here before the adapter can be attached.
        setHasStableIds(true);
    }

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedIds(TreeSet<Long> selectedIds) {
        // No notify call is made, so callers must refresh the affected rows after changing the
        // selection.
        this.selectedIds = selectedIds;
    }

    public boolean isSelected(long id) {
        if (selectedIds != null) {
            return selectedIds.contains(id);
        }
        return false;
    }

    public int getSelectedCount() {
        if (selectedIds != null) return selectedIds.size();
        return 0;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        E item = getItemAt(position);
        // The model id is the stable id; 0 stands for a missing item.
        return item != null ? item.getId() : 0;
    }

    public abstract void bindItem(VH viewHolder, E item);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        E item = getItemAt(position);
        // A position with no item leaves the holder as it was.
        if (item == null) return;
        bindItem(viewHolder, item);
    }

    public List<E> getItems() {
        return items;
    }

    public E getItemAt(int position) {
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }
}
