// Stand-in for Google Sign-In's account: the signed-in player's account name.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }
}
