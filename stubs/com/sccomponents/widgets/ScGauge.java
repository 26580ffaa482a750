// Stand-in for the sc-gauges library's ScGauge (not served by any registry here), written from
// this project's callers: a View that draws its features along a path, with a low..high progress
// in percent.
package com.sccomponents.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class ScGauge extends View {

    public interface OnDrawListener {
        void onBeforeDrawToken(ScWriter.TokenInfo info);

        void onBeforeDrawCopy(ScCopier.CopyInfo info);

        void onBeforeDrawNotch(ScNotches.NotchInfo info);

        void onBeforeDrawPointer(ScPointer.PointerInfo info);
    }

    private final List<ScFeature> features = new ArrayList<>();
    private float lowValue = 0f, highValue = 0f;
    private int[] strokeColors = {0xFFBDBDBD};
    private int[] progressColors = {0xFF8BC34A};
    private OnDrawListener onDrawListener;
    final float strokeWidth;

    public ScGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = dipToPixel(8);
        // By default a base stroke over the whole path and the progress stroke over it.
        addFeature(ScCopier.class).setTag("ScGauge_Base");
        addFeature(ScCopier.class).setTag("ScGauge_Progress");
    }

    /** The point at fraction 0..1 of the path: x, y and the unit normal pointing inside. */
    abstract void pointAt(float fraction, float[] out);

    /** Strokes the part of the path between the two fractions. */
    abstract void drawPath(Canvas canvas, Paint paint, float from, float to);

    public ScFeature addFeature(Class<?> type) {
        try {
            ScFeature feature = (ScFeature) type.getDeclaredConstructor().newInstance();
            features.add(feature);
            invalidate();
            return feature;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    public void removeAllFeatures() {
        features.clear();
        invalidate();
    }

    /** Draws the features with this tag last, so over the others. */
    public void bringOnTop(String tag) {
        List<ScFeature> tagged = new ArrayList<>();
        for (ScFeature feature : features) if (tag.equals(feature.getTag())) tagged.add(feature);
        features.removeAll(tagged);
        features.addAll(tagged);
        invalidate();
    }

    private static float percent(float value, float startRange, float endRange) {
        float percent = (value - startRange) / (endRange - startRange) * 100f;
        return Float.isNaN(percent) ? 0f : Math.max(0f, Math.min(100f, percent));
    }

    public void setHighValue(float percent) {
        highValue = percent(percent, 0f, 100f);
        invalidate();
    }

    public void setHighValue(float value, float startRange, float endRange) {
        setHighValue(percent(value, startRange, endRange));
    }

    public float getHighValue() {
        return highValue;
    }

    public void setLowValue(float percent) {
        lowValue = percent(percent, 0f, 100f);
        invalidate();
    }

    public float getLowValue() {
        return lowValue;
    }

    public void setStrokeColors(int... colors) {
        strokeColors = colors;
        invalidate();
    }

    public void setProgressColors(int... colors) {
        progressColors = colors;
        invalidate();
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
        invalidate();
    }

    OnDrawListener getOnDrawListener() {
        return onDrawListener;
    }

    public float dipToPixel(float dip) {
        return dip * getResources().getDisplayMetrics().density;
    }

    /** The colour of a spot on the path: the colours share the whole path in equal parts. */
    int colorAt(boolean progress, float fraction) {
        int[] colors = progress ? progressColors : strokeColors;
        return colors[Math.max(0, Math.min(colors.length - 1, (int) (fraction * colors.length)))];
    }

    /** The low..high progress as fractions of the path, lower end first. */
    float[] progressRange() {
        return new float[]{Math.min(lowValue, highValue) / 100f, Math.max(lowValue, highValue) / 100f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ScFeature feature : features) feature.draw(canvas, this);
    }
}
