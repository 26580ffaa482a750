// Stand-in for the chart library's axis base (obfuscated names, as this project's callers use
// them): the range of an axis, its grid and its limit lines.
package c.a.a.a.d;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends b {

    private Float minimum, maximum;
    private int lineColor = 0xFF808080;
    private boolean drawGridLines = true, limitLinesBehindData;
    private float[] gridDash;
    private final List<g> limitLines = new ArrayList<>();

    /** Removes all limit lines. */
    public void G() {
        limitLines.clear();
    }

    /** Sets the axis maximum. */
    public void I(float maximum) {
        this.maximum = maximum;
    }

    /** Sets the axis minimum. */
    public void J(float minimum) {
        this.minimum = minimum;
    }

    /** Sets the colour of the axis and grid lines. */
    public void H(int color) {
        lineColor = color;
    }

    /** Draws the grid lines or not. */
    public void K(boolean draw) {
        drawGridLines = draw;
    }

    /** Draws the limit lines behind the data or over it. */
    public void L(boolean behind) {
        limitLinesBehindData = behind;
    }

    /** Adds a limit line. */
    public void j(g limitLine) {
        limitLines.add(limitLine);
    }

    /** Dashes the grid lines. */
    public void l(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    // What the chart stand-in reads; an unset end follows the data.
    public float getMinimum(float dataMinimum) { return minimum != null ? minimum : dataMinimum; }
    public float getMaximum(float dataMaximum) { return maximum != null ? maximum : dataMaximum; }
    public int getLineColor() { return lineColor; }
    public boolean isDrawGridLines() { return drawGridLines; }
    public float[] getGridDash() { return gridDash; }
    public boolean isLimitLinesBehindData() { return limitLinesBehindData; }
    public List<g> getLimitLines() { return limitLines; }
}
