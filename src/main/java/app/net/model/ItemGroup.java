/*
 * Holds a title, a names array and an enabled flag, all set once in the constructor; the array is
 * stored and returned by reference, not copied.
 */
package app.net.model;

public class ItemGroup {
    private final String[] names;
    private final String title;
    private final boolean enabled;

    public ItemGroup(String title, String[] names, boolean enabled) {
        this.names = names;
        this.title = title;
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public String getTitle() {
        return this.title;
    }

    public String[] getNames() {
        return this.names;
    }
}
