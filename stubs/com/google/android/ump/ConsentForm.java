// Stand-in for the User Messaging Platform's ConsentForm: only its dismissal listener is used.
package com.google.android.ump;

public interface ConsentForm {
    /** Hears that a form closed; the error is null when it closed normally. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
