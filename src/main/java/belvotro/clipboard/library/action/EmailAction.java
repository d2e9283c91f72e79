/*
 * Offers writing an email to an address found in the note's title. It uses a SENDTO intent with a
 * bare mailto: URI, puts the recipient in EXTRA_EMAIL and the note body in the subject. It is
 * available only when a handler resolved and an address was extracted.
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

public class EmailAction extends IntentAction {

    /**
     * Starts empty and is set only when the title contains an address; the label and isAvailable
     * read it.
     */
    private String email = "";

    public EmailAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_SENDTO);

        String string = note.getTitle();
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(string);
        // Only the first address match is used. With no match the intent has no data and the email
        // field stays unset.
        if (matcher.find()) {
            email = matcher.group();
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            intent.putExtra(Intent.EXTRA_SUBJECT, note.getBody());
            // The recipient travels in EXTRA_EMAIL as a one-element array, so the URI carries only
            // the mailto scheme.
            intent.setData(Uri.parse("mailto:"));
        }
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_email, email);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_mail);
    }

    @Override
    public boolean isAvailable() {
        return getActivityInfo() != null && !TextUtils.isEmpty(email);
    }

}
