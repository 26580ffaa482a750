// Stand-in for the sc-gauges library's ScLinearGauge, written from this project's callers: the
// gauge path is a straight line from left to right across the middle of the view.
package com.sccomponents.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ScLinearGauge extends ScGauge {

    public ScLinearGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void pointAt(float fraction, float[] out) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        out[0] = left + (right - left) * fraction;
        out[1] = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        out[2] = 0f;
        out[3] = -1f;
    }

    @Override
    void drawPath(Canvas canvas, Paint paint, float from, float to) {
        float[] start = new float[4], end = new float[4];
        pointAt(from, start);
        pointAt(to, end);
        canvas.drawLine(start[0], start[1], end[0], end[1], paint);
    }
}
