package ev.watchdog.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

import ev.watchdog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineChartControllerTest {

    @Test
    public void drawsEverySetAndMarksTheValueWithItsUnits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLineChart chart = new CustomLineChart(activity, null);
        activity.setContentView(chart);
        LineChartController controller = new LineChartController(chart);
        controller.addSeries("8", "V", "min", false);
        controller.configureChart();
        // The maximum (set 1) may come before the minimum (set 0).
        assertEquals(true, controller.addEntryAt("8", 1, new Entry(1f, 3.9f)));
        assertEquals(true, controller.addEntryAt("8", 0, new Entry(1f, 3.8f)));
        assertEquals(false, controller.addEntryAt("8", 0, new Entry(1f, 3.7f)));
        controller.selectSeries("8");
        assertEquals(2, chart.getData().e());

        DetailsMarkerView marker = new DetailsMarkerView(activity);
        marker.setXUnit("min");
        marker.setYUnit("V");
        marker.a(new Entry(12f, 3.7f), null);
        assertEquals("3.7V", ((TextView) marker.findViewById(R.id.tvwYValue)).getText().toString());
        assertEquals("12min", ((TextView) marker.findViewById(R.id.tvwXValue)).getText().toString());
    }
}
