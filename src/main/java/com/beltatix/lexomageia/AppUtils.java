/*
 * Shared helpers for the game: a common log tag, today's date as an eight-digit yyyyMMdd string in
 * the default time zone, and the whole minutes left in a one-hour reward window.
 */
package com.beltatix.lexomageia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    static String logTag = "LexoMageia1";

    static String getTodayDate() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(new Date());
    }

    static int npaMode = -1;
    static int getRewardMinutesLeft(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRewardTime = prefs.getLong("timestamp1", 0);
        long currentTime = SystemClock.elapsedRealtime() / 1000;

        Log.d(logTag, "lastRewardTime= " + lastRewardTime);
        Log.d(logTag, "currentTime= " + currentTime);

        long elapsedTime = currentTime - lastRewardTime;
        // The stored time and the current time are both seconds since boot. A stored value above
        // the current uptime, as after a reboot, is treated as zero.
        if(elapsedTime < 0) {
            lastRewardTime = 0;
            elapsedTime = currentTime - lastRewardTime;
        }
        if(elapsedTime > 3600)
            return 0;

        long remainingSeconds = 3600 - elapsedTime;

        // Example: 1000 s elapsed gives 60 - round(16.67) = 43 minutes. At 3590 s this gives 0,
        // which the next check raises to 1.
        int remainingMinutes = 60 - Math.round(elapsedTime / 60.f);

        if(remainingSeconds < 60)
            remainingMinutes = 1;

        return remainingMinutes;
    }

}
