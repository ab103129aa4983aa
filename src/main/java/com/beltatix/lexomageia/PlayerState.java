/*
 * Snapshot of the player's score and coins read from preferences (defaults 0 and 50), encodable as
 * "score,coins" bytes.
 */
package com.beltatix.lexomageia;

import android.content.SharedPreferences;

class PlayerState {
    int score;
    int coins;

    public PlayerState(SharedPreferences prefs) {

        this.score = prefs.getInt("score1", 0);
        this.coins = prefs.getInt("coins1", 50);
    }

    byte[] toBytes() {
        return (score + "," + coins).getBytes();
    }

};
