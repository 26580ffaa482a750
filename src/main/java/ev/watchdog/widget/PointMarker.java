/*
 * Marker whose appearance comes entirely from the layout marker_custom_point, with no behaviour of
 * its own.
 */
package ev.watchdog.widget;

import android.content.Context;

import ev.watchdog.R;

public class PointMarker extends c.a.a.a.d.h
{
    public PointMarker(Context context)
    {
        super(context, R.layout.marker_custom_point);
    }
}
