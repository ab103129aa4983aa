/*
 * Works out how many minutes remain before an hourly reward. It compares the stored esp_timestamp1
 * against the time since boot in whole seconds.
 */
package com.beltatix.lexomageia.esp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

public class RewardTimer {
    static String TAG="AbraPalabra";
    static int npaMode=-1;


    static int getMinutesUntilReward(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value defaults to 0 when it was never saved. It then behaves as if the last
        // reward came at boot.
        long lastRewardTime=settings.getLong("esp_timestamp1", 0l);
        long currentTime = SystemClock.elapsedRealtime() / 1000;
        Log.d(TAG, "lastRewardTime= " + lastRewardTime);
        Log.d(TAG, "currentTime= " + currentTime);
        int minutesUntilReward;
        long timedif = currentTime - lastRewardTime; //in seconds

        // timestamp saved before the last reboot
        if (timedif < 0) timedif = currentTime - 0l;

        if (timedif > 3600) {
            minutesUntilReward = 0;
        } else if (timedif > 3540) {
            minutesUntilReward = 1;
        } else {
            // The elapsed seconds are rounded to the nearest minute. Example: 1500 s is 25 min,
            // which gives 35. From 3541 to 3600 s the result is 1, and above 3600 it is 0.
            timedif = (long)Math.round(((float)timedif) / 60);
            minutesUntilReward = (int)(60 - timedif);
        }

        return minutesUntilReward;
    }

}
