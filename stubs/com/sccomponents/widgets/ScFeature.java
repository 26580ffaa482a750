// Stand-in for the sc-gauges library's ScFeature, written from this project's callers: a part of
// a gauge, told apart by its tag ("ScGauge_Base" draws the scale, "ScGauge_Progress" the progress).
package com.sccomponents.widgets;

import android.graphics.Canvas;

public abstract class ScFeature {

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    boolean isProgress() {
        return "ScGauge_Progress".equals(tag);
    }

    abstract void draw(Canvas canvas, ScGauge gauge);
}
