/*
 * Lets the user reorder rows by dragging a handle view. A touch down inside the handle snapshots
 * the row into a translucent bitmap, shrinks the row to one pixel and draws the bitmap over the
 * list in dispatchDraw. Moves and scrolls shift the image and open a gap under it through the
 * paddings of the row at currentPosition. On release the original row is restored, the listener
 * gets the start position and a two-position result, then onDragFinished; a cancel instead starts
 * a DropAnimation on the gap row. A non-null dragImage marks an active drag and is checked by
 * every handler.
 */
package belvotro.clipboard.library.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.z;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

public class DraggableListView extends ListView {

    /**
     * -1 leaves dragging off: onInterceptTouchEvent starts no drag until setDragViewId supplies an
     * id.
     */
    protected int dragViewId = -1;
    protected BitmapDrawable dragImage;
    protected View dragView;
    protected Rect dragBounds;
    /**
     * Height in pixels of the dragged row; used as the gap size and for the half-height probes
     * above and below the image.
     */
    protected int dragHeight;
    /**
     * Adapter position of the row carrying the gap; starts equal to downPosition and is moved by
     * updateDragPosition.
     */
    protected int currentPosition = -1;
    protected int downPosition = -1;
    protected int animationDuration = 300;
    /**
     * List selector put back on drop; a transparent one replaces it during a drag.
     */
    protected Drawable savedSelector;
    protected z touchListener;
    protected DraggableListener listener;

    public DraggableListView() {
        super(null);
    }

    public DraggableListView(Context context) {
        super(context);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Updates up and bottom padding during moving the dragImage.
     */
    private void updateDragPadding(int top) {
        // Assumes currentPosition is a visible child; the gap is split between top and bottom
        // padding according to how far the image centre, top, lies below the row's top.
        View itemView = this.getChildAt(currentPosition - this.getFirstVisiblePosition());
        // Example with dragHeight 100 and a row at top 0 and height 100: top 50 gives 0 (bottom 0,
        // top padding 100, gap above), top 100 gives 50 (50 and 50), and top 150 or more gives 100
        // (bottom 100, top 0, gap below).
        int scrolledHeight = Math.max(top - dragHeight / 2 - itemView.getTop(), 0);
        int paddingBottom = Math.min(
                (int)(((float)(Math.min(scrolledHeight, dragHeight)) / dragHeight) * itemView.getHeight()),
                dragHeight
        );
        int paddingTop = Math.max(dragHeight - paddingBottom, 0);
        paddingTop = Math.min(paddingTop, dragHeight);

        itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), paddingBottom);
    }

    private void disableTouchListener() {
        touchListener.a(false);
    }

    /**
     * Loops only while the target is a visible child, so an off-row target from pointToPosition
     * (-1) changes nothing.
     */
    private void updateDragPosition(int position) {
        while ((getChildAt(position - getFirstVisiblePosition())) != null) {
            // Clear previous position
            if (currentPosition != downPosition) {
                // The original row is skipped because its padding is reset separately on drop.
                View clearItem = getChildAt(currentPosition - getFirstVisiblePosition());
                if (clearItem != null) {
                    clearItem.setPadding(clearItem.getPaddingLeft(), 0, clearItem.getPaddingRight(), 0);
                }
            }
            // A target other than the dragged row simply becomes the new gap row.
            if (downPosition != position) {
                currentPosition = position;
                break;
            } else if (currentPosition != downPosition) {
                break;
            } else if (getChildAt(position + 1 - getFirstVisiblePosition()) != null) {
                ++position;
            } else if (getChildAt(position - 1 - getFirstVisiblePosition()) != null) {
                --position;
            } else {
                break;
            }
        }
    }

    public final boolean isDragging() {
        return dragImage != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the image appears above the rows.
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            dragImage.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A drag can start only on a down event, with a handle id set and no drag already
            // active.
            if (dragViewId != -1 && dragImage == null) {
                // Get positions
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                currentPosition = downPosition;
                dragView = getChildAt(downPosition - getFirstVisiblePosition());

                // Check anchor coordinates; a touch outside the anchor goes to the list as usual
                if (dragView != null) {
                    View anchorView = dragView.findViewById(dragViewId);
                    // Only the x coordinate is tested against the handle's left and right edges,
                    // and the listener must exist and approve through canStartDrag.
                    if (anchorView != null && anchorView.getLeft() < ev.getX() && anchorView.getRight() > ev.getX()
                            && listener != null && listener.canStartDrag()) {
                        Bitmap bitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);

                        // Prepare to draw
                        Drawable dragBackground = dragView.getBackground();

                        // The row gets an opaque light background just for the snapshot, and its
                        // own background is put back right after drawing.
                        dragView.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
                        dragView.draw(canvas);
                        dragView.setBackgroundDrawable(dragBackground);

                        // Prepare bitmap to render
                        Resources resources = this.getResources();
                        dragImage = new BitmapDrawable(resources, bitmap);
                        dragBounds = new Rect(dragView.getLeft(), dragView.getTop(), dragView.getLeft() + dragView.getWidth(), dragView.getTop() + dragView.getHeight());
                        dragHeight = dragBounds.bottom - dragBounds.top;
                        dragImage.setBounds(dragBounds);
                        // Alpha 200 of 255 makes the dragged image translucent.
                        dragImage.setAlpha(200);

                        // The row below, or above when none is below, gets bottom padding of
                        // dragHeight, keeping the space freed by collapsing the dragged row.
                        View neighbourView = getChildAt(currentPosition + 1 - getFirstVisiblePosition());
                        if (neighbourView == null) {
                            neighbourView = getChildAt(currentPosition - 1 - getFirstVisiblePosition());
                        }
                        if (neighbourView != null) {
                            neighbourView.setPadding(
                                    neighbourView.getPaddingLeft(),
                                    neighbourView.getPaddingTop(),
                                    neighbourView.getPaddingRight(),
                                    dragHeight
                            );
                        }

                        // Shrinks the original row to one pixel while its image is dragged;
                        // ACTION_UP and ACTION_CANCEL restore MATCH_PARENT.
                        dragView.getLayoutParams().height = 1;
                        dragView.requestLayout();

                        // Update dragImage position
                        savedSelector = getSelector();
                        updateDragPosition(currentPosition);
                        setSelector(android.R.color.transparent);
                        // The touch listener is created once on the first drag and kept; a(true)
                        // here pairs with a(false) in disableTouchListener.
                        if (touchListener == null) {
                            touchListener = new z(this);
                            setOnTouchListener(touchListener);
                        }
                        touchListener.a(true);

                    } else {
                        result = super.onInterceptTouchEvent(ev);
                    }
                } else {
                    result = super.onInterceptTouchEvent(ev);
                }
            } else {
                result = super.onInterceptTouchEvent(ev);
            }
        } else {
            result = super.onInterceptTouchEvent(ev);
        }

        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // While dragging, scrolling moves rows under a stationary image, so the gap row is
        // recomputed from the image's own bounds.
        if (dragImage != null) {
            // Define offset at half-height
            int topPosition = pointToPosition(dragBounds.centerX(), dragBounds.centerY() - dragHeight / 2 - 1);
            int bottomPosition = pointToPosition(dragBounds.centerX(), dragBounds.centerY() + dragHeight / 2 + 1);

            // Check if the position changed
            if (topPosition != currentPosition) {
                updateDragPosition(topPosition);
            } else if (bottomPosition != currentPosition) {
                updateDragPosition(bottomPosition);
            }

            updateDragPadding(dragBounds.centerY());

            invalidate();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        boolean callListener = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.dragImage != null) {
                    // Update dragImage position
                    int y = (int) ev.getY();
                    // The image is centred vertically on the finger with its x fixed: dragHeight
                    // 80 and y 300 put its top at 260.
                    dragBounds.offsetTo(dragBounds.left, y - dragHeight / 2);
                    dragImage.setBounds(dragBounds);

                    int topX = (int) ev.getX(),
                        topY = y - (dragHeight / 2) - 1,
                        bottomX = (int) ev.getX(),
                        bottomY = y + (dragHeight / 2) + 1;

                    int topPosition = pointToPosition(topX, topY);
                    int bottomPosition = pointToPosition(bottomX, bottomY);

                    if (bottomPosition != currentPosition) {
                        updateDragPosition(bottomPosition);
                    } else if (topPosition != currentPosition) {
                        updateDragPosition(topPosition);
                    }

                    updateDragPadding(y);

                    invalidate();
                    // Returning before super.onTouchEvent keeps the list's own move handling out
                    // of an active drag.
                    return result;
                }
                break;

            // Stop dragging and drop the item
            case MotionEvent.ACTION_UP:
                int offset;

                if (this.dragImage != null) {
                    disableTouchListener();
                    // Both views are looked up before anything is restored; either is null when
                    // its row is scrolled off screen.
                    View itemView = getChildAt(currentPosition - getFirstVisiblePosition());
                    View dragView = getChildAt(downPosition - getFirstVisiblePosition());

                    if (dragView != null) {
                        dragView.setPadding(dragView.getPaddingLeft(), 0, dragView.getPaddingRight(), 0);
                        dragView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dragView.requestLayout();
                    }

                    // Clearing dragImage ends the drag for isDragging, dispatchDraw and the other
                    // handlers.
                    dragImage.getBitmap().recycle();
                    dragImage = null;

                    if (listener != null) {
                        // Offset is 1 only when the gap row is visible, differs from downPosition
                        // and has less top than bottom padding, else -1; e.g. down 2 and gap row 5
                        // with paddings 20/80 give [5, 6], with 80/20 give [5, 4].
                        offset = (itemView != null && (currentPosition > downPosition && itemView.getPaddingTop() < itemView.getPaddingBottom() || currentPosition < downPosition && itemView.getPaddingTop() < itemView.getPaddingBottom())) ? 1 : -1;

                        int[] resultPosition = new int[] { currentPosition, currentPosition + offset };

                        // No move is reported when the neighbour equals the start, e.g. down 4
                        // with the result [5, 4].
                        if (downPosition != resultPosition[1]) {
                            listener.onItemMoved(downPosition, resultPosition);
                        }
                    }

                    if (itemView != null) {
                        offset = 0;
                        itemView.setPadding(itemView.getPaddingLeft(), offset, itemView.getPaddingRight(), offset);
                    }

                    setSelector(savedSelector);
                    // onDragFinished is delayed until after super.onTouchEvent and fires only for
                    // an up event that ended a drag.
                    callListener = true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated as a drop only when both raw coordinates are non-zero.
                if (this.dragImage != null && ev.getRawX() != 0.0F && ev.getRawY() != 0.0F) {
                    if (this.dragImage != null) {
                        // Animate drop item
                        View itemView = this.getChildAt(currentPosition - getFirstVisiblePosition());
                        int bottom = itemView.getPaddingBottom();
                        int top = itemView.getPaddingTop();
                        View dragView = this.getChildAt(downPosition - getFirstVisiblePosition());
                        if (dragView != null) {
                            dragView.setPadding(dragView.getPaddingLeft(), 0, dragView.getPaddingRight(), 0);
                            dragView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            dragView.requestLayout();
                        }
                        // The animation receives the gap row's paddings read before any reset.
                        Animation animation = new DropAnimation(this, itemView, top, bottom);
                        disableTouchListener();
                        dragImage.getBitmap().recycle();
                        dragImage = null;
                        animation.setDuration(this.animationDuration);
                        itemView.startAnimation(animation);
                        if (listener != null) {
                            itemView.getPaddingTop();
                            itemView.getPaddingBottom();
                        }
                    }

                    setSelector(savedSelector);
                }
                break;

            default:
                break;
        }

        // Every event reaches the base list except moves during an active drag.
        result = super.onTouchEvent(ev);

        if (callListener && listener != null) {
            listener.onDragFinished();
        }

        return result;
    }

    /**
     * Id of the handle view inside each row; a drag can start only on a touch within it.
     */
    public void setDragViewId(int dragViewId) {
        this.dragViewId = dragViewId;
    }

    /**
     * The listener approves drags through canStartDrag and is told of onItemMoved and
     * onDragFinished.
     */
    public void setDraggableListViewListener(DraggableListener listener) {
        this.listener = listener;
    }
}
