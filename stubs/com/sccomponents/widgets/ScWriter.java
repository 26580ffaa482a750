// Stand-in for the sc-gauges library's ScWriter: only the token info type that the callers' draw
// listeners name.
package com.sccomponents.widgets;

public class ScWriter {

    public static class TokenInfo {
    }
}
