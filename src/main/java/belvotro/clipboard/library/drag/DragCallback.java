package belvotro.clipboard.library.drag;

import android.support.v4.view.h;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import belvotro.clipboard.R;

/**
 * Drag-and-drop callback for reordering RecyclerView items. Reports every move and the
 * final move to a {@link DragListener}.
 */
public class DragCallback extends android.support.v7.widget.a.a.a_2 {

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
        return h.a(event) == MotionEvent.ACTION_DOWN;
    }

    // allow dragging up and down only, no swiping
    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder){
        int dragFlags = 3; // up | down
        int swipeFlags = 0;
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w viewHolder, RecyclerView.w target) {
        return viewHolder.h() == target.h();
    }

    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        // No-op
    }

    // called every time an item is dragged between positions
    @Override
    public void a(RecyclerView recyclerView, RecyclerView.w dragged, int from,
                                   RecyclerView.w target, int to, int x, int y) {
        listener.onItemMove(from, to);
        // Only the first move of a drag records the start position and highlights the row. Later
        // moves only update toPosition, so the commit reports the overall start and end: moves 2→3
        // then 3→4 commit (2, 4).
        if (fromPosition == -1) {
            fromPosition = from;
            dragged.a_4.setBackgroundResource(R.color.drag_state_color);
        }
        toPosition = to;
        super.a(recyclerView, dragged, from, target, to, x, y);
    }

    // called after entire drag is finished and item animation is complete
    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);
        // No commit is sent when the item never moved, such as when it is picked up and dropped in
        // place. The background is cleared either way.
        if (fromPosition >= 0) {
            listener.onMoveCommitted(fromPosition, toPosition);
            fromPosition = -1;
            toPosition = -1;
        }
        viewHolder.a_4.setBackgroundResource(0);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }
}
