// Stand-in for the chart library's x axis (obfuscated names, as this project's callers use them).
package c.a.a.a.d;

public class i extends c.a.a.a.d.a_2 {

    /** Where the x axis labels go. */
    public enum a_2 {BOTTOM}

    private a_2 position = a_2.BOTTOM;

    /** Sets the label position. */
    public void R(a_2 position) {
        this.position = position;
    }
}
