// Stand-in for the chart library's line data set interface (obfuscated name, as this project's
// callers use it): the element type of a chart's data set list.
package c.a.a.a.g.b;

public interface e_2 {
}
