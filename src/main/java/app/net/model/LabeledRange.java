/*
 * Holds an int start and end plus an optional label, all stored as given with no ordering check
 * between start and end.
 */
package app.net.model;

public class LabeledRange {
    private final int end;
    private final int start;
    private final String label;

    /**
     * This form leaves label null, so getLabel callers must handle null.
     */
    public LabeledRange(int start, int end) {
        this.end = end;
        this.start = start;
        this.label = null;
    }

    public LabeledRange(int start, int end, String label) {
        this.end = end;
        this.start = start;
        this.label = label;
    }

    public int getStart() {
        return start;
    }

    public String getLabel() {
        return label;
    }

    public int getEnd() {
        return end;
    }
}
