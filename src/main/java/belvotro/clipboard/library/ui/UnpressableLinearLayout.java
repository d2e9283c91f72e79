/*
 * Keeps a LinearLayout from ever entering the pressed state: setPressed ignores every call,
 * whether made directly or passed down from a parent.
 */
package belvotro.clipboard.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressableLinearLayout extends LinearLayout {

    public UnpressableLinearLayout() {
        super(null);
    }

    public UnpressableLinearLayout(Context context) {
        super(context);
    }

    public UnpressableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnpressableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The empty body skips the base implementation, so the pressed flag keeps its current value.
     */
    @Override
    public void setPressed(boolean pressed) {}
}
