// Stand-in for the chart library's line chart (obfuscated names, as this project's callers use
// them): draws its line data sets within the axis limits, with grid, labels and limit lines, and
// on a tap highlights the nearest value and tells the listener.
package c.a.a.a.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.h;

import java.util.List;

public class e_2 extends View {

    private h data;
    private final c.a.a.a.d.i xAxis = new c.a.a.a.d.i();
    /**
     * The right axis is only returned for configuration: drawing never uses it, and limit lines
     * are read from the left axis alone. The library's line chart draws an enabled right axis with
     * its labels.
     */
    private final c.a.a.a.d.j axisLeft = new c.a.a.a.d.j(), axisRight = new c.a.a.a.d.j();
    /**
     * The legend and description are only handed out to callers. This stub never draws either,
     * while the library chart draws both when they are enabled.
     */
    private final c.a.a.a.d.b legend = new c.a.a.a.d.b(), description = new c.a.a.a.d.b();
    private boolean touchEnabled = true, pinchZoom;
    private String noDataText = "No chart data available.";
    private c.a.a.a.h.d_2 listener;
    private c.a.a.a.f.c_2 highlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public h getData() {
        return data;
    }

    public void setData(h data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Removes the data and the selection. */
    public void g() {
        setData(null);
    }

    /** Takes in changed entries. */
    public void u() {
        if (data != null) data.q();
        invalidate();
    }

    public c.a.a.a.d.b getLegend() {
        return legend;
    }

    public c.a.a.a.d.b getDescription() {
        return description;
    }

    public c.a.a.a.d.i getXAxis() {
        return xAxis;
    }

    public c.a.a.a.d.j getAxisLeft() {
        return axisLeft;
    }

    public c.a.a.a.d.j getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Kept for the callers: this stand-in always shows the whole axis range and does not zoom. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(c.a.a.a.h.d_2 listener) {
        this.listener = listener;
    }

    /** True while a value is highlighted. */
    public boolean V() {
        return highlighted != null;
    }

    /** Highlights a value, or none with null; the listener is not told. */
    public void n(c.a.a.a.f.c_2 highlight) {
        highlighted = highlight;
        invalidate();
    }

    /** Moves the view to x, y: the whole axis range is always shown here, so it only redraws. */
    public void T(float x, float y) {
        invalidate();
    }

    /** Fits the view to the screen again: drops the selection. */
    public void C() {
        n(null);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private com.github.mikephil.charting.data.i set(int index) {
        return (com.github.mikephil.charting.data.i) data.d(index);
    }

    /** Draws the markers of a highlighted value at its point; this base chart has none. */
    protected void drawMarkers(Canvas canvas, Entry entry, c.a.a.a.f.c_2 highlight, float x, float y) {
    }

    /** Sets the plot area and the axis ranges; false when there is nothing to plot. */
    private boolean prepare() {
        content.set(getPaddingLeft() + dp(32), getPaddingTop() + dp(8), getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(16));
        if (data == null || data.getEntryCount() == 0 || content.isEmpty()) return false;
        xMin = xAxis.getMinimum(data.getXMin());
        xMax = Math.max(xAxis.getMaximum(data.getXMax()), xMin + 1e-3f);
        yMin = axisLeft.getMinimum(data.getYMin());
        yMax = Math.max(axisLeft.getMaximum(data.getYMax()), yMin + 1e-3f);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!prepare()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBDBDBD);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawAxes(canvas);
        if (axisLeft.isLimitLinesBehindData()) drawLimitLines(canvas);
        int saved = canvas.save();
        canvas.clipRect(content);
        for (int s = 0; s < data.e(); s++) drawSet(canvas, set(s));
        canvas.restoreToCount(saved);
        if (!axisLeft.isLimitLinesBehindData()) drawLimitLines(canvas);
        Entry entry = highlightedEntry();
        if (entry != null) {
            com.github.mikephil.charting.data.i set = set(highlighted.getDataSetIndex());
            float x = px(entry.f()), y = py(entry.c());
            if (set.isDrawHighlightIndicators()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getHighlightColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            drawMarkers(canvas, entry, highlighted, x, y);
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(dp(1));
        paint.setTextSize(dp(10));
        for (int t = 0; t <= 4; t++) {
            float gx = content.left + content.width() * t / 4f, gy = content.bottom - content.height() * t / 4f;
            paint.setStyle(Paint.Style.STROKE);
            if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
                paint.setColor(xAxis.getLineColor());
                paint.setPathEffect(xAxis.getGridDash() != null ? new DashPathEffect(new float[]{xAxis.getGridDash()[0], xAxis.getGridDash()[1]}, xAxis.getGridDash()[2]) : null);
                canvas.drawLine(gx, content.top, gx, content.bottom, paint);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLines()) {
                paint.setColor(axisLeft.getLineColor());
                paint.setPathEffect(axisLeft.getGridDash() != null ? new DashPathEffect(new float[]{axisLeft.getGridDash()[0], axisLeft.getGridDash()[1]}, axisLeft.getGridDash()[2]) : null);
                canvas.drawLine(content.left, gy, content.right, gy, paint);
            }
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            if (xAxis.isEnabled()) {
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(xMin + (xMax - xMin) * t / 4f), gx, content.bottom + dp(12), paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(yMin + (yMax - yMin) * t / 4f), content.left - dp(4), gy + dp(4), paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            if (axisLeft.isDrawZeroLine() && yMin < 0 && yMax > 0) {
                paint.setColor(axisLeft.getZeroLineColor());
                canvas.drawLine(content.left, py(0), content.right, py(0), paint);
            }
        }
    }

    private static String label(float value) {
        return Math.abs(value) >= 10 || value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    private void drawLimitLines(Canvas canvas) {
        for (c.a.a.a.d.g line : axisLeft.getLimitLines()) {
            float y = py(line.getLimit());
            if (y < content.top || y > content.bottom) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setColor(line.getLineColor());
            paint.setPathEffect(line.getDash() != null ? new DashPathEffect(new float[]{line.getDash()[0], line.getDash()[1]}, line.getDash()[2]) : null);
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(dp(line.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), content.right - dp(4), y - dp(4), paint);
        }
    }

    private void drawSet(Canvas canvas, com.github.mikephil.charting.data.i set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        Path line = new Path();
        float lastX = 0f, lastY = 0f;
        for (int e = 0; e < entries.size(); e++) {
            float x = px(entries.get(e).f()), y = py(entries.get(e).c());
            if (e == 0) {
                line.moveTo(x, y);
            } else if (set.isBezier()) {
                float pull = (x - lastX) * Math.min(1f, set.getCubicIntensity() * 2.5f);
                line.cubicTo(lastX + pull, lastY, x - pull, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            lastX = x;
            lastY = y;
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(lastX, content.bottom);
            fill.lineTo(px(entries.get(0).f()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor() & 0x00FFFFFF | 0x55000000);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry entry : entries) {
            float x = px(entry.f()), y = py(entry.c());
            if (set.isDrawCircles()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHole()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, paint);
                }
            }
            if (set.isDrawValues()) {
                paint.setColor(set.getColor());
                canvas.drawText(label(entry.c()), x, y - dp(6), paint);
            }
        }
    }

    private Entry highlightedEntry() {
        if (highlighted == null || data == null || highlighted.getDataSetIndex() >= data.e()) return null;
        for (Entry entry : set(highlighted.getDataSetIndex()).getEntries()) {
            if (entry.f() == highlighted.getX() && entry.c() == highlighted.getY()) return entry;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift acts here. There is no dragging or panning, which the library chart
        // allows by default.
        if (!touchEnabled || !prepare()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The value nearest to the tap, by screen distance, across all data sets.
            Entry nearest = null;
            int nearestSet = -1;
            double best = Double.MAX_VALUE;
            for (int s = 0; s < data.e(); s++) {
                for (Entry entry : set(s).getEntries()) {
                    // Every tap picks a value, however far it lies from the finger, since there is
                    // no distance limit.
                    double distance = Math.hypot(px(entry.f()) - event.getX(), py(entry.c()) - event.getY());
                    if (distance < best) {
                        best = distance;
                        nearest = entry;
                        nearestSet = s;
                    }
                }
            }
            if (nearest == highlightedEntry()) {
                n(null);
                if (listener != null) listener.b();
            } else {
                n(new c.a.a.a.f.c_2(nearest.f(), nearest.c(), nearestSet));
                if (listener != null) listener.a(nearest, highlighted);
            }
            performClick();
        }
        return true;
    }
}
