/*
 * Holds a first, optional middle and last name exactly as passed, with no checks on the strings.
 */
package app.net.model;

public class NameParts {
    private final String middle;
    private final String first;
    private final String last;

    /**
     * The two-part form sets middle to null, so getMiddle returns null for names built this way.
     */
    public NameParts(String first,
                     String last) {
        this.middle = null;
        this.last = last;
        this.first = first;
    }

    public NameParts(String first,
                     String middle,
                     String last) {
        this.middle = middle;
        this.last = last;
        this.first = first;
    }

    public String getMiddle() {
        return middle;
    }

    public String getFirst() {
        return first;
    }

    public String getLast() {
        return last;
    }
}
