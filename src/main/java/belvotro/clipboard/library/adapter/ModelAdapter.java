/*
 * Backs a list view with a list of models that each carry a numeric id, leaving row creation and
 * binding to a subclass. setItems replaces the list and triggers a refresh, while counting, lookup
 * and id search read that list and treat null as empty. getView creates a row only when no
 * recycled view is given but binds the item every time, so bindView must overwrite anything a
 * previous item left in the row.
 */
package belvotro.clipboard.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import belvotro.clipboard.library.content.model.BaseModel;

import java.util.List;

public abstract class ModelAdapter<E extends BaseModel> extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<E> items;

    public ModelAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both ends are guarded: -1, or a position equal to the size, returns null instead of
     * throwing.
     */
    public E getItemAt(int position) {
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first position whose model id matches, or -1 when none matches
     * or no list is set; e.g. ids [7, 9, 7] and id 7 give 0.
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

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        E item = getItemAt(position);
        // The model's own id becomes the row id, so ids follow the data rather than the position;
        // 0 stands for a missing item.
        return item != null ? item.getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get a model item object from position
        final E item = getItemAt(position);
        if (convertView == null) {
            // Create a new view instance
            convertView = createView(item, parent);
        }
        // Bind a model item to view
        bindView(item, convertView);
        return convertView;
    }

    abstract protected View createView(E item, ViewGroup parent);
    abstract protected void bindView(E item, View convertView);

    /**
     * Because initViews runs inside this constructor, fields assigned in a subclass constructor
     * are still unset while it runs.
     */
    public static abstract class ItemHolder {
        protected View itemView;
        public ItemHolder(View itemView) {
            this.itemView = itemView;
            initViews();
        }
        // called from the constructor once itemView is set
        protected abstract void initViews();
    }
}
