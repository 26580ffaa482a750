/*
 * Stores a new String copy of the text and a flag, read through the getters; a null text throws
 * NullPointerException in the constructor.
 */
package app.net.model;

public class TextFlagValue {
    private final String text;
    private final boolean flag;

    public TextFlagValue(String text, boolean flag) { this.text = new String(text); this.flag = flag; }

    public String getText() {
        return text;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
