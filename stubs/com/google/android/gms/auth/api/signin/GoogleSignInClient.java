// Stand-in for Google Sign-In's client: gives the intent of the sign-in activity.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    /** The intent the host answers with the account name in the extra "googleSignInAccount". */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
