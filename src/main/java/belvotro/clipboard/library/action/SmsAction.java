/*
 * Offers texting a phone number found in the note's title. It reuses CallAction's number
 * extraction and availability check, but builds an ACTION_SENDTO intent with an smsto: URI instead
 * of a dial intent. The label shows the extracted number.
 */
package belvotro.clipboard.library.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Note;

public class SmsAction extends CallAction {

    public SmsAction(Context context) {
        super(context);
    }

    @Override
    protected void prepareIntent(Note note) {
        // With no number found, the SENDTO intent stays without data, and the inherited
        // empty-number check hides the action.
        intent = new Intent(Intent.ACTION_SENDTO);

        if(extractPhoneNumber()) {
            String uriString = "smsto:" + phoneNumber;
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
            intent.setData(Uri.parse(uriString));
        }
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.action_sms, phoneNumber);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.ic_sms);
    }

}
