/*
 * Offers dialing a phone number found in the note's title. prepareIntent always builds an
 * ACTION_DIAL intent, but adds the tel: URI and number extra only when extractPhoneNumber finds a
 * match. The action is available only if a handler resolved and a number was extracted.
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

public class CallAction extends IntentAction {
    
    /**
     * Starts empty and is assigned only when a number is found; the label and isAvailable read it.
     */
    protected String phoneNumber = "";

    public CallAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        intent = new Intent(Intent.ACTION_DIAL);
        if (extractPhoneNumber()) {
            String uriString = "tel:" + phoneNumber;
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
            intent.setData(Uri.parse(uriString));
        }
    }

    @Override
    public String getLabel() {
        // The extracted number is formatted into the label string.
        return context.getString(R.string.action_call, phoneNumber);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_call);
    }

    /**
     * Reads the title through BaseAction's note field, which IntentAction.setNote assigns before
     * calling prepareIntent. Only the first Patterns.PHONE match is taken, not the whole title.
     */
    protected boolean extractPhoneNumber() {
        String string = note.getTitle();
        Matcher matcher = Patterns.PHONE.matcher(string);
        if (matcher.find()) {
            phoneNumber = matcher.group();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // A bare ACTION_DIAL intent can still resolve to a dialer, so the non-empty number check
        // is what hides the action for titles without a phone number.
        return getActivityInfo() != null && !TextUtils.isEmpty(phoneNumber);
    }
}
