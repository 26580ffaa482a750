// Stand-in for the chart library's Entry (not served by any registry here), written from this
// project's callers: one point of a line data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The y value. */
    public float c() {
        return y;
    }

    /** The x value. */
    public float f() {
        return x;
    }
}
