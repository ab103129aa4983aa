/*
 * Runnable that MainActivity posts after a delay to reopen the privacy options form on the
 * activity given at construction.
 */
package com.beltatix.lexomageia;

import android.util.Log;

class PrivacyOptionsRunnable implements Runnable {
    private final MainActivity mainActivity;

    PrivacyOptionsRunnable(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void run() {
        Log.d(mainActivity.logTag, "calling showPrivacyOptionsForm1()");
        mainActivity.showPrivacyOptionsForm();
    }
}
