// Stand-in for the sc-gauges library's ScNotches, written from this project's callers: a row of
// notches along the gauge path; tagged "ScGauge_Progress" it draws only those within low..high.
package com.sccomponents.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScNotches extends ScFeature {

    public enum NotchPositions {INSIDE}

    public static class NotchInfo {
        public int index;
        public float length;
    }

    private int count = 0;
    private NotchPositions position = NotchPositions.INSIDE;

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The position is stored but draw never reads it: notches always point inward, which matches
     * INSIDE, the one position this stub offers.
     */
    public void setPosition(NotchPositions position) {
        this.position = position;
    }

    @Override
    void draw(Canvas canvas, ScGauge gauge) {
        float[] range = isProgress() ? gauge.progressRange() : new float[]{0f, 1f};
        float[] point = new float[4];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(gauge.dipToPixel(2));
        for (int i = 0; i < count; i++) {
            float fraction = count == 1 ? 0f : i / (float) (count - 1);
            if (fraction < range[0] || fraction > range[1]) continue;
            NotchInfo info = new NotchInfo();
            info.index = i;
            info.length = gauge.strokeWidth;
            if (gauge.getOnDrawListener() != null) gauge.getOnDrawListener().onBeforeDrawNotch(info);
            gauge.pointAt(fraction, point);
            paint.setColor(gauge.colorAt(isProgress(), fraction));
            canvas.drawLine(point[0], point[1], point[0] + point[2] * info.length, point[1] + point[3] * info.length, paint);
        }
    }
}
