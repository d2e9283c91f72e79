/*
 * Gives view components a base that finds views through an MvpView host and runs onInit() once at
 * construction; the nested BaseViewHolder adds a typed item slot to RecyclerView view holders.
 */
package belvotro.clipboard.library.view.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.item.ItemModel;

public class BaseComponent implements Component {

    private MvpView host;

    /**
     * onInit() runs inside this constructor after host is set, so an override may call findView,
     * but fields declared in a subclass are still unassigned at that point.
     */
    public BaseComponent(MvpView host) {
        this.host = host;
        onInit();
    }

    @Override
    public void onInit() {

    }

    public View findView(int id) {
        return host.findViewById(id);
    }

    public abstract static class BaseViewHolder<E extends Model, H extends ItemModel>
            extends RecyclerView.ViewHolder {
        /**
         * Null until setItem is called.
         */
        protected H item;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void setItem(H item) {
            this.item = item;
        }

        public H getItem() {
            return item;
        }
    }
}
