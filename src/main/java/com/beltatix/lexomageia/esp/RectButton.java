/*
 * Holds a rectangular button's bounds, label, pressed flag and paints. The constructor works out
 * the centre point and sets a white fill with bold black text.
 */
package com.beltatix.lexomageia.esp;

import android.graphics.Color;
import android.graphics.Paint;

public class RectButton {
    Paint fillPaint, textPaint;
    boolean pressed = false;
    String label;
    float left, top, right, bottom, rotation, centerX, centerY;

    public RectButton(float left, float top, float right, float bottom, String label) {
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.centerX = left + (right - left) / 2;
        this.centerY = top + (bottom - top) / 2;
        rotation = 0;

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
    }

    /**
     * The comparisons are strict, so a point lying exactly on any edge counts as outside.
     */
    public boolean contains(float x, float y) {
        return x > left && x < right && y > top && y < bottom;
    }
}
