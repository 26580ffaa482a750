// Stand-in for the chart library's y axis (obfuscated names, as this project's callers use them).
package c.a.a.a.d;

public class j extends a_2 {

    private boolean drawZeroLine;
    private int zeroLineColor = 0xFF808080;

    /** Draws a line at zero or not. */
    public void d0(boolean draw) {
        drawZeroLine = draw;
    }

    /** Sets the colour of the zero line. */
    public void e0(int color) {
        zeroLineColor = color;
    }

    public boolean isDrawZeroLine() { return drawZeroLine; }
    public int getZeroLineColor() { return zeroLineColor; }
}
