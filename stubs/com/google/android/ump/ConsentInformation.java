// Stand-in for the User Messaging Platform's ConsentInformation.
package com.google.android.ump;

import android.app.Activity;

/**
 * Answers as for a player outside the regions that need consent: not required, ads allowed.
 */
public final class ConsentInformation {
    /** Whether the privacy options form must be offered. */
    public enum PrivacyOptionsRequirementStatus { REQUIRED, NOT_REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** The consent status: 1, not required. */
    public int getConsentStatus() {
        return 1;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public boolean canRequestAds() {
        return true;
    }

    /** Requests an update of the consent information; it always succeeds. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }
}
