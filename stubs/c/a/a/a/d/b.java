// Stand-in for the chart library's component base (obfuscated names, as this project's callers
// use them): a chart part that can be switched off and has a text colour and size.
package c.a.a.a.d;

public class b {

    private boolean enabled = true;
    private int textColor = 0xFF000000;
    private float textSize = 10f;

    /** Switches the component on or off. */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets the text colour. */
    public void h(int color) {
        textColor = color;
    }

    /** Sets the text size in dp. */
    public void i(float size) {
        textSize = size;
    }

    public boolean isEnabled() { return enabled; }
    public int getTextColor() { return textColor; }
    public float getTextSize() { return textSize; }
}
