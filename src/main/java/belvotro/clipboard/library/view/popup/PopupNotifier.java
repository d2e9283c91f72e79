/*
 * Shows a copy confirmation as a Snackbar inside a system overlay window along the bottom of the
 * screen, so it appears outside the app's activities. show() checks the overlay permission, adds
 * an inflated view to the WindowManager and attaches a Snackbar to it. The Snackbar's dismiss
 * callback removes that window again, and its action opens ActionsActivity with the note.
 * popupView is the state shared between show() and that callback.
 */
package belvotro.clipboard.library.view.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import belvotro.clipboard.ActionsActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

public class PopupNotifier {

    private Context appContext;
    private View popupView;
    private Note note;

    public PopupNotifier(Context context, Note note) {
        this.appContext = context.getApplicationContext();
        this.note = note;
    }

    /**
     * A note still marked new (id -1) gets the plain copied text; a note that already has an id
     * gets the copied-added text.
     */
    private int messageFor(Note note) {
        int message;
        if (note.isNew()) {
            message = R.string.confirmation_text_copied;
        } else {
            message = R.string.confirmation_text_copied_added;
        }
        return message;
    }

    private void openActions(Note note) {
        Intent intent = new Intent(appContext, ActionsActivity.class);
        // Needed because the intent is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Note is Serializable, so the whole object travels as the note_data extra.
        intent.putExtra("note_data", note);
        appContext.startActivity(intent);
    }

    private boolean hasOverlayPermission() {
        // From Android 6.0 drawing over other apps needs a runtime grant; earlier versions grant
        // it at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(appContext);
        }
        return true;
    }

    public void show() {
        // Without the grant the popup is skipped silently, with no fallback message.
        if (!hasOverlayPermission()) {
            return;
        }

        int resultType;
        // Android 8.0 and later refuse TYPE_SYSTEM_ALERT for apps and require
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resultType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            resultType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Wraps the application context in the app theme so the inflated layout and the Snackbar
        // resolve themed attributes.
        final ContextThemeWrapper themeContext = new ContextThemeWrapper(appContext, R.style.AppTheme);
        final WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Full width and content height; not focusable so key input keeps going to whatever is
        // underneath, and translucent so partly transparent parts blend with it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, resultType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        popupView = View.inflate(themeContext, R.layout.popup_layout, null);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            // older versions get an explicit minimum height of 100dp
            DisplayMetrics metrics = themeContext.getResources().getDisplayMetrics();
            float deviceDensity = metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT;
            // ydpi is divided by the 160 baseline: a 320 ydpi screen gives 2.0 and a minimum
            // height of 200 px.
            popupView.setMinimumHeight(Math.round(100 * deviceDensity));
        }
        // From here the overlay window stays on screen until the dismiss callback below removes
        // it.
        manager.addView(popupView, params);

        Snackbar snackbar = Snackbar.make(popupView, messageFor(note), Snackbar.LENGTH_LONG)
                .setAction(R.string.action_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActions(note);
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // The null check keeps a second dismiss event from removing the view
                        // twice; clearing the field marks the window as gone.
                        if (popupView != null) {
                            manager.removeViewImmediate(popupView);
                            popupView = null;
                        }
                    }
                });
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On Android 4.4 and older the text colour is set explicitly to the framework's
            // secondary dark text colour.
            text.setTextColor(appContext.getResources().getColor(android.R.color.secondary_text_dark));
        }
        snackbar.show();
    }

}
