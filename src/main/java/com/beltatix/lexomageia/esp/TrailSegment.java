package com.beltatix.lexomageia.esp;

/**
 * A line drawn between the letter slots while a word is swiped.
 */
public class TrailSegment {
    float startX, startY, endX, endY;

    /**
     * Starts the segment at the given point. The end starts there too, so the segment can be
     * drawn before the finger moves.
     */
    public TrailSegment(float x, float y) {
        startX = endX = x;
        startY = endY = y;
    }
}
