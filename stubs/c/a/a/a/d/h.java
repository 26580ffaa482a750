// Stand-in for the chart library's marker view (obfuscated names, as this project's callers use
// them): a layout drawn over the chart at a selected value.
package c.a.a.a.d;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public class h extends RelativeLayout {

    private View chartView;

    public h(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(c.a.a.a.c.e_2 chart) {
        chartView = chart;
    }

    /** Refreshes the content for the selected value; this base only lays the marker out again. */
    public void a(Entry entry, c.a.a.a.f.c_2 highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker's top left goes, relative to the point it is drawn at. */
    public c.a.a.a.k.d_2 getOffset() {
        return new c.a.a.a.k.d_2(0f, 0f);
    }

    /** Draws the marker at the point plus its offset, kept inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        c.a.a.a.k.d_2 offset = getOffset();
        float left = posX + offset.x, top = posY + offset.y;
        if (chartView != null) {
            left = Math.max(0f, Math.min(left, chartView.getWidth() - getWidth()));
            top = Math.max(0f, Math.min(top, chartView.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
