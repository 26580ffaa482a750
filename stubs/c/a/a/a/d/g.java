// Stand-in for the chart library's limit line (obfuscated names, as this project's callers use
// them): a line across the chart at one axis value, with a label.
package c.a.a.a.d;

public class g extends b {

    /** Where the label goes. */
    public enum a_2 {RIGHT_TOP}

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private float[] dash;
    private a_2 labelPosition = a_2.RIGHT_TOP;
    private int lineColor = 0xFFED5B5B;

    public g(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /** Sets the line width in dp. */
    public void t(float width) {
        lineWidth = width;
    }

    /** Dashes the line. */
    public void j(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    /** Sets the label position. */
    public void r(a_2 position) {
        labelPosition = position;
    }

    /** Sets the line colour. */
    public void s(int color) {
        lineColor = color;
    }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public float getLineWidth() { return lineWidth; }
    public float[] getDash() { return dash; }
    public int getLineColor() { return lineColor; }
}
