/*
 * Reads the score and the coin count from preferences, with coins defaulting to 50. It serializes
 * both as comma-separated text bytes.
 */
package com.beltatix.lexomageia.esp;

import android.content.SharedPreferences;

class SaveData {
    int score, coins;

    public SaveData(SharedPreferences preferences) {
        this.score = preferences.getInt("esp_score1", 0);
        this.coins = preferences.getInt("esp_coins1", 50);
    }

    byte[] toBytes() {
        return (score + "," + coins).getBytes();
    }
}
