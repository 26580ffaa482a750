/*
 * Stores a new String copy of the text plus a flag; null text throws NullPointerException.
 */
package app.net.model;

public class TextFlagPair {
    private final String text;
    private final boolean flag;

    public TextFlagPair(String text, boolean flag) { this.text = new String(text); this.flag = flag; }
}
