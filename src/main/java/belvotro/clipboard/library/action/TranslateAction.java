/*
 * Opens the note's title in the Google Translate web page, from an auto-detected language into the
 * device's default language. isAvailable hides the action when the whole title is just a URL,
 * phone number or email, or when the title has no run of two letters. Because matches() is used
 * here, a sentence that merely contains a link is still offered for translation.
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
 * Translate text using online Google Translator
 */
public class TranslateAction extends IntentAction {

    public TranslateAction(Context context) {
        super(context);
    }

    private String buildUrl(Note note) {
        String language = Locale.getDefault().getLanguage();
        return "https://translate.google.com/#auto/" + language + "/" + Uri.encode(note.getTitle());
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(buildUrl(note)));
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_translate);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_translate);
    }

    @Override
    public boolean isAvailable() {
        boolean available = getActivityInfo() != null;

        // hide a button for links, etc
        if (available) {
            // matches() requires the entire title to be a URL; partial matches do not hide the
            // action.
            if (Patterns.WEB_URL.matcher(note.getTitle()).matches()) {
                return false;
            }
            if (Patterns.PHONE.matcher(note.getTitle()).matches()) {
                return false;
            }
            if (Patterns.EMAIL_ADDRESS.matcher(note.getTitle()).matches()) {
                return false;
            }
            // Requires at least two consecutive letters from any script. "42" or "a 1" hide the
            // action, while "ok" or "да" keep it.
            Pattern pattern = Pattern.compile("\\p{L}{2,}");
            Matcher matcher = pattern.matcher(note.getTitle());
            if (! matcher.find()) {
                return false;
            }
        }
        return available;
    }
}
