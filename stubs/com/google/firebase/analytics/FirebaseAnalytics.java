// Stand-in for the Firebase Analytics SDK, which is not served to this build. It has only the
// members the app calls, sends nothing anywhere and keeps nothing: every call is a no-op.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * The real SDK queues logged events and properties for upload.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }
}
