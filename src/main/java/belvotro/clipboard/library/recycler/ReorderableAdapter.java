/*
 * Applies drag moves to the list held by the selection adapter: moving an item shifts each item in
 * between by one place through adjacent swaps, then reports the move so the view animates it.
 */
package belvotro.clipboard.library.recycler;

import android.support.v7.widget.RecyclerView;

import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.drag.DragCallback;

import java.util.Collections;

public abstract class ReorderableAdapter<VH extends RecyclerView.ViewHolder, E extends Model> extends SelectableAdapter<VH, E>
        implements DragCallback.DragListener {

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // E.g. moving from 1 to 3 in [A,B,C,D] swaps 1↔2, then 2↔3, giving [A,C,D,B]; the list
        // passed to setItems is changed in place.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getItems(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getItems(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

}
