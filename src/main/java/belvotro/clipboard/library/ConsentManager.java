// Stand-in for the ad SDK's consent form, which no registry serves: it shows nothing.
package belvotro.clipboard.library;

import android.content.Context;

/**
 * Asks for ad consent where the consent information says it is needed.
 */
public class ConsentManager {

    /**
     * Neither argument is stored, and showConsentForm has an empty body, so creating this object
     * and showing its form have no visible effect.
     */
    public ConsentManager(Context context, Runnable onFinished) {
    }

    /**
     * The ad SDK's consent form is not served to this build, so there is no form to show.
     */
    public void showConsentForm() {
    }
}
