package ev.watchdog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

/**
 * Line chart that marks a highlighted value with three markers: a dot on the point, a pointer just
 * above it and, above the pointer, the tag with the value and its units.
 */
public class CustomLineChart extends c.a.a.a.c.e_2
{
    private DetailsMarkerView detailsMarkerView;
    private PointerMarker positionMarker;
    private PointMarker roundMarker;

    public CustomLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDetailsMarkerView(DetailsMarkerView markerView)
    {
        detailsMarkerView = markerView;
        invalidate();
    }

    public void setPositionMarker(PointerMarker marker)
    {
        positionMarker = marker;
        invalidate();
    }

    public void setRoundMarker(PointMarker marker)
    {
        roundMarker = marker;
        invalidate();
    }

    @Override
    protected void drawMarkers(Canvas canvas, Entry entry, c.a.a.a.f.c_2 highlight, float x, float y)
    {
        float top = y;
        if (roundMarker != null)
        {
            roundMarker.a(entry, highlight);
            roundMarker.draw(canvas, x - roundMarker.getWidth() / 2f, y - roundMarker.getHeight() / 2f);
            top -= roundMarker.getHeight() / 2f;
        }
        if (positionMarker != null)
        {
            positionMarker.a(entry, highlight);
            top -= positionMarker.getHeight();
            positionMarker.draw(canvas, x - positionMarker.getWidth() / 2f, top);
        }
        // The tag's own offset centres it above the given point.
        if (detailsMarkerView != null)
        {
            detailsMarkerView.a(entry, highlight);
            detailsMarkerView.draw(canvas, x, top);
        }
    }
}
