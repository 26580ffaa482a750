/*
 * Marker built from the layout marker_custom_tag that writes the y and x values of the given entry
 * into two text views, each followed by a unit suffix. setXUnit and setYUnit must be called before
 * a refresh for the units to appear. getOffset returns minus half the width and minus the full
 * height.
 */
package ev.watchdog.widget;

import android.content.Context;
import android.widget.TextView;

import app.util.NumberUtils;

import com.github.mikephil.charting.data.Entry;

import ev.watchdog.R;

public class DetailsMarkerView extends c.a.a.a.d.h
{

    private TextView yValue;
    private TextView xValue;

    private String xUnit;

    private String yUnit = "";

    public DetailsMarkerView(Context context)
    {
        super(context, R.layout.marker_custom_tag);

        yValue = (TextView) findViewById(R.id.tvwYValue);
        xValue = (TextView) findViewById(R.id.tvwXValue);
    }

    // runs each time the tag is changed
    @Override
    public void a(Entry e, c.a.a.a.f.c_2 highlight)
    {
        super.a(e, highlight);
        try
        {
            float y = e.c();
            float x = e.f();
            // Whole numbers go through formatNumber with zero decimals and anything else through
            // roundTo with 1: y = 42.0 takes the first path and y = 42.37 the second. A thrown
            // exception is printed, and the views keep whatever text was last set.
            yValue.setText((Math.round(y) == y ? NumberUtils.formatNumber(y, 0L, false) : NumberUtils.roundTo(y, 1L)) + yUnit);
            xValue.setText((Math.round(x) == x ? NumberUtils.formatNumber(x, 0L, false) : NumberUtils.roundTo(x, 1L)) + xUnit);
        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
        super.a(e, highlight);
    }

    @Override
    public c.a.a.a.k.d_2 getOffset()
    {
        // Integer division applies, so a marker 121 wide and 40 high gives (-60, -40).
        return new c.a.a.a.k.d_2(-(getWidth() / 2), -getHeight());
    }

    public void setXUnit(String xUnit)
    {
        this.xUnit = xUnit;
    }

    public void setYUnit(String yUnit)
    {
        this.yUnit = yUnit;
    }
}
