/*
 * Axis-aligned touch target with a label, fixed edges, and precomputed center, white fill and bold
 * black anti-aliased text paints, and a rotation that starts at zero.
 */
package com.beltatix.lexomageia;

import android.graphics.Color;
import android.graphics.Paint;

public class RectButton {

    boolean selected = false;

    String label;
    float  left, right, top, bottom;
    float  centerX, centerY;

    float  rotation;

    Paint textPaint, fillPaint;

    public RectButton(float _left, float _top, float _right, float _bottom, String _label) {

        label = _label;

        left = _left;
        top  = _top;
        right = _right;
        bottom = _bottom;
        // The center is computed once here, so it goes stale if the edges are changed later.
        centerX = left + (right - left) / 2.f;
        centerY = top + (bottom - top) / 2.f;

        rotation = 0.0f;

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
    }

    /**
     * The comparisons are strict, so points exactly on an edge do not count as inside.
     */
    public boolean contains(float x, float y) {
        return x > left && x < right && y > top && y < bottom;
    }

}
