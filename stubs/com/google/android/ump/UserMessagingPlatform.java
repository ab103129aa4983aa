// Stand-in for the User Messaging Platform's entry point: consent information and the forms.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * No consent form is required here, so both forms close at once without an error.
 */
public final class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /** Loads and shows the consent form if one is required, then reports its dismissal. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy options form and reports its dismissal. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
