// Stand-in for the chart library's value-selected listener (obfuscated names, as this project's
// callers use them): a() when a value is tapped, b() when the selection is cleared.
package c.a.a.a.h;

import com.github.mikephil.charting.data.Entry;

public interface d_2 {
    void a(Entry entry, c.a.a.a.f.c_2 highlight);

    void b();
}
