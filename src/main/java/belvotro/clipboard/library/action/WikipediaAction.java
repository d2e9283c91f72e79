/*
 * Opens a mobile Wikipedia article named by the note's title, in the device's language edition.
 * prepareIntent builds an ACTION_VIEW intent for that URL. isAvailable restricts the action to
 * short, word-like titles, with every check running only after a handler resolved.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search in Wikipedia
 */
public class WikipediaAction extends IntentAction {

    public WikipediaAction(Context context) {
        super(context);
    }

    private String buildUrl(Note note) {
        String language = Locale.getDefault().getLanguage();
        return "https://" + language + ".m.wikipedia.org/wiki/" + Uri.encode(note.getTitle());
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(buildUrl(note)));
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_search_in_wiki);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_wiki);
    }

    /**
     * Check if make sens opening clipboard content in Wikipedia
     * @return false for urls, phones, emails, strings w/o letters or more than 50 chars
     */
    @Override
    public boolean isAvailable() {
        boolean available = getActivityInfo() != null;

        if (available) {
            // These checks use find, so a URL, phone number or email anywhere in the title hides
            // the action, unlike TranslateAction's whole-title matches.
            if (Patterns.WEB_URL.matcher(note.getTitle()).find()) {
                return false;
            }
            if (Patterns.PHONE.matcher(note.getTitle()).find()) {
                return false;
            }
            if (Patterns.EMAIL_ADDRESS.matcher(note.getTitle()).find()) {
                return false;
            }
            // A title of exactly 50 characters is still allowed; 51 or more hides the action.
            if (note.getTitle().length() > 50) {
                return false;
            }

            // A single letter is not enough; for example, "A1" is hidden while "Go" passes.
            Pattern pattern = Pattern.compile("\\p{L}{2,}");
            Matcher matcher = pattern.matcher(note.getTitle());
            if (! matcher.find()) {
                return false;
            }
        }
        return available;
    }
}
