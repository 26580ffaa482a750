// Stand-in for the sc-gauges library's ScArcGauge, written from this project's callers: the gauge
// path is a 270 degree arc, open at the bottom.
package com.sccomponents.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ScArcGauge extends ScGauge {

    private static final float START = 135f, SWEEP = 270f;

    /**
     * Unlike the library, this stub reads no gauge XML attributes, such as the arc angles, so
     * every gauge uses the fixed arc below.
     */
    public ScArcGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RectF oval() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.max(0f, Math.min(w, h) / 2f - strokeWidth / 2f);
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    void pointAt(float fraction, float[] out) {
        RectF oval = oval();
        double angle = Math.toRadians(START + SWEEP * fraction);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        out[0] = oval.centerX() + oval.width() / 2f * cos;
        out[1] = oval.centerY() + oval.height() / 2f * sin;
        out[2] = -cos;
        out[3] = -sin;
    }

    @Override
    void drawPath(Canvas canvas, Paint paint, float from, float to) {
        canvas.drawArc(oval(), START + SWEEP * from, SWEEP * (to - from), false, paint);
    }
}
