// Stand-in for the chart library's line data set (obfuscated name "i", as this project's callers
// use it): the entries of one line with the styling the chart draws them in.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class i implements c.a.a.a.g.b.e_2 {

    /** The line mode: horizontal bezier joins points with curves that leave and meet them level. */
    public enum a_2 {HORIZONTAL_BEZIER}

    private List<Entry> entries;
    private a_2 mode;
    private boolean drawFilled, drawHighlightIndicators = true, drawCircles = true, drawCircleHole = true, drawValues = true;
    private int color = 0xFF8CEAFF, fillColor = 0xFF8CEAFF, circleColor = 0xFF8CEAFF, highlightColor = 0xFFFF8C3A;
    private float lineWidth = 1f, cubicIntensity = 0.2f, circleRadius = 4f, valueTextSize = 9f;

    /** The label would name the set in a legend, which this stand-in does not draw. */
    public i(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<Entry>();
    }

    public void x0(List<Entry> entries) {
        this.entries = entries;
    }

    public void M0(a_2 mode) {
        this.mode = mode;
    }

    public void D0(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void E0(int fillColor) {
        this.fillColor = fillColor;
    }

    public void A0(boolean drawHighlightIndicators) {
        this.drawHighlightIndicators = drawHighlightIndicators;
    }

    public void F0(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void J0(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public void I0(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void K0(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void L0(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void H0(int circleColor) {
        this.circleColor = circleColor;
    }

    public void p0(int color) {
        this.color = color;
    }

    public void z0(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void r0(boolean drawValues) {
        this.drawValues = drawValues;
    }

    /** Entries carry no icons here, so there is nothing to show or hide. */
    public void q0(boolean drawIcons) {
    }

    public void s0(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    // What the chart stand-in reads to draw the set.
    public List<Entry> getEntries() { return entries; }
    public boolean isBezier() { return mode == a_2.HORIZONTAL_BEZIER; }
    public float getCubicIntensity() { return cubicIntensity; }
    public boolean isDrawFilled() { return drawFilled; }
    public boolean isDrawHighlightIndicators() { return drawHighlightIndicators; }
    public boolean isDrawCircles() { return drawCircles; }
    public boolean isDrawCircleHole() { return drawCircleHole; }
    public boolean isDrawValues() { return drawValues; }
    public int getColor() { return color; }
    public int getFillColor() { return fillColor; }
    public int getCircleColor() { return circleColor; }
    public int getHighlightColor() { return highlightColor; }
    public float getLineWidth() { return lineWidth; }
    public float getCircleRadius() { return circleRadius; }
    public float getValueTextSize() { return valueTextSize; }
}
