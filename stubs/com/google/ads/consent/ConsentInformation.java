// Stand-in for ConsentInformation of the Google ad-consent SDK, which is not served to this build.
// It has only the members the app calls, uses no network and always gives the same answer: the
// user is not in the EEA, so no consent has to be asked for.
package com.google.ads.consent;

import android.content.Context;

/**
 * Always answers no EEA location; the real SDK reports its last update.
 */
public final class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Whether the user is in the EEA or the location is unknown, i.e. whether consent is needed.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
