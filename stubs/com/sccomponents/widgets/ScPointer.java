// Stand-in for the sc-gauges library's ScPointer: only the pointer info type that the callers'
// draw listeners name.
package com.sccomponents.widgets;

public class ScPointer {

    public static class PointerInfo {
    }
}
