/*
 * Opens the first web URL found in the note's title in a browser. prepareIntent builds an
 * ACTION_VIEW intent and sets its data only when Patterns.WEB_URL finds a match. Availability
 * requires both a resolved handler and a non-empty extracted URL.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

import java.util.regex.Matcher;

/**
 * Opens a URL in a browser
 */
public class OpenInBrowserAction extends IntentAction {

    /** URL extracted from the object's text */
    private String url = "";

    public OpenInBrowserAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_VIEW);

        String string = note.getTitle();
        Matcher matcher = Patterns.WEB_URL.matcher(string);
        if (matcher.find()) {
            // The matched text is used exactly as found, so surrounding words in the title are
            // dropped.
            url = matcher.group();
            intent.setData(Uri.parse(url));
        }

    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_open_in_browser);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_browser);
    }

    @Override
    public boolean isAvailable() {
        // Without a match the intent has no data, and this empty-URL check keeps the action
        // hidden.
        return getActivityInfo() != null && !TextUtils.isEmpty(url);
    }

}
