// Stand-in for the sc-gauges library's ScCopier, written from this project's callers: strokes the
// gauge path, the whole of it for the base and low..high for the progress, in their colours.
package com.sccomponents.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScCopier extends ScFeature {

    public static class CopyInfo {
    }

    @Override
    void draw(Canvas canvas, ScGauge gauge) {
        if (gauge.getOnDrawListener() != null) gauge.getOnDrawListener().onBeforeDrawCopy(new CopyInfo());
        float[] range = isProgress() ? gauge.progressRange() : new float[]{0f, 1f};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(gauge.strokeWidth);
        // One piece per colour, each cut to the drawn range.
        int pieces = 12;
        for (int i = 0; i < pieces; i++) {
            float from = Math.max(range[0], i / (float) pieces), to = Math.min(range[1], (i + 1) / (float) pieces);
            if (to <= from) continue;
            paint.setColor(gauge.colorAt(isProgress(), (from + to) / 2f));
            gauge.drawPath(canvas, paint, from, to);
        }
    }
}
