/*
 * Defers a call to the owning activity's showPrivacyOptionsForm, so onConsentFormDismissed can
 * post it after a delay.
 */
package com.beltatix.lexomageia.esp;

import android.util.Log;

class PrivacyOptionsRunnable implements Runnable {
    final MainActivity owner;

    PrivacyOptionsRunnable(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d(owner.logTag, "calling showPrivacyOptionsForm1()");
        owner.showPrivacyOptionsForm();
    }
}
