// Stand-in for the chart library's highlight (obfuscated name, as this project's callers use it):
// the selected value of a chart.
package c.a.a.a.f;

public class c_2 {

    private final float x, y;
    private final int dataSetIndex;

    public c_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
}
