package belvotro.clipboard.library.drag;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;

import belvotro.clipboard.R;

/**
 * Drag-and-drop callback for reordering RecyclerView items. Reports every move and the
 * final move to a {@link DragListener}.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    // Receives the item moves reported by this callback
    public interface DragListener{
        /**
         * Called each time the dragged item moves over another item.
         */
        void onItemMove(int position, int toPosition);

        /**
         * Called when the item is finished moving.
         */
        void onMoveCommitted(int fromPosition, int toPosition);
    }

    private DragListener listener;
    /**
     * A value of -1 means no drag is in progress. It is set on the first move of a drag and reset
     * once that drag is committed.
     */
    private int fromPosition = -1;
    private int toPosition = -1;

    public DragCallback(DragListener listener){
        this.listener = listener;
    }

    public static boolean isDownAction(MotionEvent event){
        return MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN;
    }

    // allow dragging up and down only, no swiping
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return viewHolder.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // No-op
    }

    // called every time an item is dragged between positions
    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder dragged, int from,
                                   RecyclerView.ViewHolder target, int to, int x, int y) {
        listener.onItemMove(from, to);
        // Only the first move of a drag records the start position and highlights the row. Later
        // moves only update toPosition, so the commit reports the overall start and end: moves 2→3
        // then 3→4 commit (2, 4).
        if (fromPosition == -1) {
            fromPosition = from;
            dragged.itemView.setBackgroundResource(R.color.drag_state_color);
        }
        toPosition = to;
        super.onMoved(recyclerView, dragged, from, target, to, x, y);
    }

    // called after entire drag is finished and item animation is complete
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // No commit is sent when the item never moved, such as when it is picked up and dropped in
        // place. The background is cleared either way.
        if (fromPosition >= 0) {
            listener.onMoveCommitted(fromPosition, toPosition);
            fromPosition = -1;
            toPosition = -1;
        }
        viewHolder.itemView.setBackgroundResource(0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
