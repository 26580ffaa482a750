/*
 * Marker that only inflates the layout marker_custom_pointer and adds no behaviour of its own.
 */
package ev.watchdog.widget;

import android.content.Context;

import ev.watchdog.R;

public class PointerMarker extends c.a.a.a.d.h
{
    public PointerMarker(Context context)
    {
        super(context, R.layout.marker_custom_pointer);
    }
}
