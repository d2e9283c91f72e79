package belvotro.clipboard.library;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;

/**
 * Asks for ad consent where the consent information says it is needed.
 */
public class ConsentManager {

    private Context context;
    private Runnable onFinished;

    /**
     * onFinished (may be null) runs once the consent question is settled.
     */
    public ConsentManager(Context context, Runnable onFinished) {
        this.context = context;
        this.onFinished = onFinished;
    }

    /**
     * The ad SDK's consent form is not served to this build, so there is no form to show: when the
     * consent information needs none, the question is settled at once.
     */
    public void showConsentForm() {
        if (!ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown() && onFinished != null) {
            onFinished.run();
        }
    }
}
