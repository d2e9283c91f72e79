/*
 * CoordinatorLayout behavior for a FloatingActionButton that hides the button on downward nested
 * scrolls and shows it again on upward ones.
 */
package belvotro.clipboard.library.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFloatingButtonBehavior extends FloatingActionButton.Behavior {

    /**
     * The (Context, AttributeSet) constructor is what lets a layout attach this behavior from XML.
     */
    public ScrollAwareFloatingButtonBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts every nested scroll on either axis, so onNestedScroll runs for all of them.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton fabButton, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fabButton, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Hide the button while scrolling down, show it again while scrolling up
        if (dyConsumed + dyUnconsumed > 0 && fabButton.getVisibility() == View.VISIBLE) {
            fabButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                   @Override
                   public void onHidden(FloatingActionButton fab) {
                       super.onShown(fab);
                       // The button is set to INVISIBLE after hiding, so the upward branch below,
                       // which needs a non-VISIBLE button, can show it again.
                       fab.setVisibility(View.INVISIBLE);
                   }
               }
            );
        } else if (dyConsumed + dyUnconsumed < 0 && fabButton.getVisibility() != View.VISIBLE && fabButton.isEnabled()) {
            fabButton.show();
        }
    }
}
