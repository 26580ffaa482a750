// Stand-in for the chart library's line data (obfuscated name "h", as this project's callers use
// it): the data sets one chart shows, with the bounds of their entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class h {

    private final List<c.a.a.a.g.b.e_2> dataSets;
    private float xMin, xMax, yMin, yMax;
    private int entryCount;

    public h(List<c.a.a.a.g.b.e_2> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
        q();
    }

    /** The number of data sets. */
    public int e() {
        return dataSets.size();
    }

    /** The data set at this index. */
    public c.a.a.a.g.b.e_2 d(int index) {
        return dataSets.get(index);
    }

    /** Recomputes the bounds after the entries changed. */
    public void q() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        entryCount = 0;
        for (c.a.a.a.g.b.e_2 set : dataSets) {
            for (Entry entry : ((i) set).getEntries()) {
                xMin = Math.min(xMin, entry.f());
                xMax = Math.max(xMax, entry.f());
                yMin = Math.min(yMin, entry.c());
                yMax = Math.max(yMax, entry.c());
                entryCount++;
            }
        }
    }

    // What the chart stand-in reads.
    public int getEntryCount() { return entryCount; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
}
