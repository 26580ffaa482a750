// Stand-in for the chart library's point (obfuscated name, as this project's callers use it):
// an x, y pair, such as a marker's offset.
package c.a.a.a.k;

public class d_2 {

    public final float x, y;

    public d_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
