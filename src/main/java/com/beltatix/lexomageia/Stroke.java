package com.beltatix.lexomageia;

/**
 * A line drawn between the letter tiles while a word is swiped.
 */
public class Stroke {
    float startX, startY, endX, endY;

    /**
     * Starts the line at the given point. The end starts there too, so the line can be drawn
     * before the finger moves.
     */
    public Stroke(float x, float y) {
        startX = endX = x;
        startY = endY = y;
    }
}
