/*
 * Static helpers shared by the Robolectric tests. They reset the app's static database helper, run
 * the main looper until background work has posted its results, and search the view tree for shown
 * views of a type or with an exact text. They also dispatch a timed sequence of touch events that
 * drags a list row by its handle.
 */
package belvotro.clipboard;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: lets loaders and async writes finish, and finds shown views.
 */
public class Ui {

    /**
     * The app keeps one database helper in a static field, which outlives a test's application:
     * each test starts with a fresh one.
     */
    public static void freshDatabase() throws Exception {
        // The field is looked up by name, so renaming it breaks every test with
        // NoSuchFieldException; the first null passed to set is the static receiver.
        java.lang.reflect.Field instance = belvotro.clipboard.library.database.DatabaseFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * 25 rounds of a 20 ms real sleep and a looper drain, about 0.5 s, give background threads
     * time to post their results, which the next drain then runs.
     */
    public static void idle() {
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches depth first, root included, in child order; isShown requires every ancestor to be
     * visible, so views under hidden groups are never returned.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The shown TextView with exactly this text, or null.
     */
    public static TextView text(View root, CharSequence text) {
        for (TextView view : find(root, TextView.class)) {
            // Both sides are turned into strings, so styled text compares by its characters alone.
            if (text.toString().equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Drags the row from by its handle (R.id.drag_img) onto the row to, as a finger does.
     */
    public static void drag(RecyclerView list, View from, View to) {
        View handle = from.findViewById(R.id.drag_img);
        // x is the handle's centre in the list's coordinates and y the centre of the dragged row.
        float x = from.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger ends a quarter of a row below the centre of the target row. For example,
        // from.top 0, to.top 100 and height 100 give y = 50 and target = 50 + 100 + 25 = 175.
        float target = y + to.getTop() - from.getTop() + from.getHeight() / 4f;
        // Ten equal steps, with the looper clock advanced 50 ms after each, make the move arrive
        // gradually over time instead of as a single jump.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (target - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        // After the finger lifts, a further second of looper time plus idle lets the drop settle
        // and any resulting write finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle();
    }
}
