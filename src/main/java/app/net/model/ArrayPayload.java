/*
 * Wraps one JSONArray; getArray returns the stored reference itself, not a copy.
 */
package app.net.model;

import org.json.JSONArray;

public class ArrayPayload {
    private final JSONArray array;

    public ArrayPayload(JSONArray array) {
        this.array = array;
    }

    public JSONArray getArray() {
        return this.array;
    }
}
