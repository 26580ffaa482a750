/*
 * Hosts ChartsFragment or CellsVoltageFragment in a bare AppCompatActivity and drives them only
 * through EventBus posts: first a ConnectionResult naming the model, then ItemGroup events
 * carrying a title and one value. The chart test follows the upper chart through three settings in
 * turn: metric consumption over distance, imperial battery temperature over trip time, then mpkWh
 * consumption on a new page. Its later steps depend on the preferences written earlier in the same
 * test. The cell map test checks the minimum and maximum labels, the column layout in landscape,
 * and how a shorter map clears the cells it lacks.
 */
package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaredrummler.materialspinner.MaterialSpinner;

import app.net.model.ConnectionResult;
import app.net.model.ItemGroup;
import app.obd.pid.VehicleModel;

import ev.watchdog.R;
import ev.watchdog.widget.CustomLineChart;
import ev.watchdog.widget.DetailsMarkerView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The two live pages that draw their own views: the charts and the cell map. */
@RunWith(RobolectricTestRunner.class)
public class ChartsAndCellMapTest {

    private ActivityController<AppCompatActivity> controller;

    private View open(Fragment page) {
        // The static appContext is pointed at the test application before the activity and page
        // are built.
        ReflectionHelpers.setStaticField(MainActivity.class, "appContext", RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the page at once, so getView is not null when it is returned.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void post(String title, String value) {
        EventBus.getDefault().post(new ItemGroup(title, new String[]{value}, true));
    }

    @Test
    public void theChartsDrawTheConsumptionOverTheDistanceAndTheTemperatureInTheChosenUnits() {
        View root = open(ChartsFragment.newInstance());
        // Each page is told the model before any values reach it.
        EventBus.getDefault().post(new ConnectionResult(true, VehicleModel.MG_ZS_EV_44_5KWH));
        // Three pairs: 1 km with 15, 2 km with 16, and 3 km with 17.
        for (int km = 1; km <= 3; km++) {
            post("view_distance_traveled_key", km + ".0");
            post("view_average_electricity_consumption_key", (14 + km) + ".0");
        }
        // A sample is drawn once the distance grows past it: (1, 15) and (2, 16).
        CustomLineChart chart = root.findViewById(R.id.mpaUpperChart);
        assertEquals(2, chart.getData().getEntryCount());

        // A tap marks the nearest value, (1, 15), with the series' units.
        shadowOf(Looper.getMainLooper()).idle();
        // An ACTION_UP at the origin picks the nearest entry; the chart is then drawn onto a
        // bitmap of its own size so the marker holds its text before it is read.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        DetailsMarkerView marker = ReflectionHelpers.getField(chart, "detailsMarkerView");
        // No consumption unit has been written yet, so the suffix is the first entry of the units
        // array.
        assertEquals("15" + controller.get().getResources().getStringArray(R.array.pref_other_preferred_consumption_units_items)[0],
                ((TextView) marker.findViewById(R.id.tvwYValue)).getText().toString());
        assertEquals("1km", ((TextView) marker.findViewById(R.id.tvwXValue)).getText().toString());

        // In imperial units each minute's highest temperature is drawn in °F, 25 °C as 77, however
        // many readings the minute holds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(controller.get().getString(R.string.pref_other_system_of_units_option_key), "1").commit();
        // The ConnectionResult is posted again after the preference is written, and index 9 picks
        // the series the temperature posts below feed.
        EventBus.getDefault().post(new ConnectionResult(true, VehicleModel.MG_ZS_EV_44_5KWH));
        ((MaterialSpinner) root.findViewById(R.id.spvUpperChart)).setSelectedIndex(9);
        // Like distance, a minute is drawn once a later reading passes it: minute 0 (two readings)
        // and minute 1 make two entries, and minute 2 is still open.
        for (String millis : new String[] {"0", "0", "60000", "120000"}) {
            post("view_trip_time_key", millis);
            post("view_max_battery_temperature_key", "25");
        }
        assertEquals(2, chart.getData().getEntryCount());
        // 25 °C × 9/5 + 32 = 77.
        assertEquals(77f, chart.getData().getYMax(), 0f);

        // A page opened with mpkWh chosen draws 15 kWh/100km as 62.137 / 15.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(controller.get().getString(R.string.pref_other_preferred_consumption_unit_option_key), "5").commit();
        Fragment mpkWhPage = ChartsFragment.newInstance();
        // The new page is added to the same activity, and the first page stays attached.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mpkWhPage).commitNow();
        EventBus.getDefault().post(new ConnectionResult(true, VehicleModel.MG_ZS_EV_44_5KWH));
        // Still in miles: 1 and 3 km round to 1 and 2 mi.
        for (String km : new String[] {"1.0", "3.0"}) {
            post("view_distance_traveled_key", km);
            post("view_average_electricity_consumption_key", "15.0");
        }
        chart = mpkWhPage.getView().findViewById(R.id.mpaUpperChart);
        // 62.137 / 15 ≈ 4.142.
        assertEquals(62.137f / 15, chart.getData().getYMax(), 0.001f);
    }

    @Test
    @Config(qualifiers = "land")
    public void theCellMapShowsEachCellInFiveColumnsInLandscape() {
        View root = open(CellsVoltageFragment.newInstance());
        EventBus.getDefault().post(new ConnectionResult(true, VehicleModel.MG_ZS_EV_44_5KWH));
        // 108 values from 3.900 to 4.007 in steps of 0.001; Locale.US keeps the decimal separator
        // a point whatever the test machine's locale.
        StringBuilder cells = new StringBuilder("3.900");
        for (int cell = 1; cell < 108; cell++) {
            cells.append(String.format(Locale.US, ",%.3f", 3.9 + cell / 1000.0));
        }
        post("CELLS_VOLTAGE_MAP", cells.toString());

        // Trailing zeros are dropped: 3.900 is shown as 3.9V.
        assertEquals("3.9V", ((TextView) root.findViewById(R.id.tvwMinVoltage)).getText().toString());
        assertEquals("4.007V", ((TextView) root.findViewById(R.id.tvwMaxVoltage)).getText().toString());
        // 108 cells in five columns make 21 full rows plus one for the last 3, so 108 / 5 + 1 = 22
        // children.
        assertEquals(108 / 5 + 1, ((ViewGroup) root.findViewById(R.id.llyCellsMap1)).getChildCount());
        // Cell tags count from 1, so cellVoltage108 is the last cell.
        assertEquals("4.007V", ((TextView) root.findViewWithTag("cellVoltage108")).getText().toString());

        // A partial map fills the cells it holds; the rest show a dash.
        post("CELLS_VOLTAGE_MAP", "3.800,3.810");
        assertEquals("3.81V", ((TextView) root.findViewById(R.id.tvwMaxVoltage)).getText().toString());
        // The two-value map sets the maximum to 3.81, and cell 108, now without a value, shows the
        // dash.
        assertEquals("-", ((TextView) root.findViewWithTag("cellVoltage108")).getText().toString());
    }
}
