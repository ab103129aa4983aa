// Stand-in for Google Sign-In: the sign-in intent's answer and the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.tasks.Task;

/**
 * The host answers the sign-in intent with the account name in the extra "googleSignInAccount".
 */
public final class GoogleSignIn {
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account the sign-in activity sent back; without one the task fails with ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String name = (data == null) ? null : data.getStringExtra("googleSignInAccount");
        if (name == null) {
            task.setException(new ApiException("12501: sign-in cancelled"));
        } else {
            lastAccount = new GoogleSignInAccount(name);
            task.setResult(lastAccount);
        }
        return task;
    }

    /** The account signed in last, or null if none was. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
