/*
 * Runs each live page twice, with the show-widgets preference off and on, feeding it the
 * ItemGroup, StateHolder and TextFlagValue events the data loop posts. The test registers itself
 * on EventBus after the page opens, so it collects any SubscriberExceptionEvent a page's handlers
 * raise. close tears the activity down and then fails the test if any were recorded. Taps on a
 * value cycle its unit, so what is asserted after each click depends on how many clicks came
 * before.
 */
package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.net.model.ItemGroup;
import app.net.model.StateHolder;
import app.net.model.TextFlagValue;
import app.obd.pid.VehicleModel;
import app.vehicle.codes.NetworkState;

import com.sccomponents.widgets.ScGauge;

import ev.watchdog.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each live page in its text and its gauges layout, fed with the events the data loop posts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LivePagesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "widgets={0}")
    public static List<Object[]> layouts() {
        // Two runs: false gives the text layout, true the gauges layout.
        return Arrays.asList(new Object[]{false}, new Object[]{true});
    }

    private final boolean widgets;
    private ActivityController<AppCompatActivity> controller;
    private View root;
    /**
     * Filled by onFailure and compared with an empty list in close.
     */
    private final List<Throwable> failures = new ArrayList<>();

    public LivePagesTest(boolean widgets) {
        this.widgets = widgets;
    }

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    private void open(Fragment page) {
        // Written before the activity and page are built, so the page finds the layout choice when
        // it creates its view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_other_show_widgets_option_key", widgets).commit();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        root = page.getView();
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        // Checked after destroy, so failures raised while the activity shuts down are counted too.
        assertEquals("subscriber failures", new ArrayList<Throwable>(), failures);
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The first name is the shown value and the others go along with it, e.g. the odometer then
     * the range for view_mileage_key.
     */
    private static void post(String title, String... names) {
        post(new ItemGroup(title, names, true));
    }

    /**
     * Views are found by tag: the ItemGroup title, or the title plus _unit or _label for its unit
     * and label views.
     */
    private String text(String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    private float gauge(int id) {
        // The gauge's high value, which the tests compare as a share of the scale, e.g. 90.91 for
        // 100 against 110.
        return ((ScGauge) root.findViewById(id)).getHighValue();
    }

    @Test
    public void dashboard() {
        open(DashboardFragment.newInstance());
        post("view_speed_key", "88");
        assertEquals("88", text("view_speed_key"));
        assertEquals("km/h", text("view_speed_key_unit"));
        post("view_mileage_key", "12345", "250");
        assertEquals("12345", text("view_mileage_key"));
        assertEquals(widgets ? "Odo" : "Odometer", text("view_mileage_key_label"));
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, so 01:02:05.
        post("view_trip_time_key", "3725000", "60000");
        assertEquals("01:02:05", text("view_trip_time_key"));
        // With no GPS fix the altitude is the -9999 mark: a dash.
        post("view_average_altitude_key", "-9999.0");
        assertEquals("-", text("view_average_altitude_key"));
        // A drive mode the car does not name is shown dimmed.
        post("DRIVE_MODE", "4");
        // 4 is posted first and then 0; the dimming asserted belongs to 0, the last value posted.
        post("DRIVE_MODE", "0");
        assertEquals(0.4f, root.findViewById(R.id.ivwMode).getAlpha(), 0.001f);
        // A tap cycles the unit: mph, then the odometer in miles and the range.
        root.findViewWithTag("view_speed_key").performClick();
        // 88 km/h / 1.609 ≈ 54.7 mph, shown rounded as 55.
        assertEquals("55", text("view_speed_key"));
        assertEquals("mph", text("view_speed_key_unit"));
        root.findViewWithTag("view_mileage_key").performClick();
        root.findViewWithTag("view_mileage_key").performClick();
        assertEquals("250", text("view_mileage_key"));
        assertEquals("Range", text("view_mileage_key_label"));
        if (widgets) assertEquals(40f, gauge(R.id.wagSpeed), 0.01f);
        // Charging: the charge power is drawn on the charge icon, and the SoC on the battery.
        post("OPERATING_MODE", "2");
        // Current, voltage and power: -30 A at 360 V is -10.8 kW.
        post("view_battery_current_key", "-30", "360", "-10.8");
        assertEquals("-30", text("view_battery_current_key"));
        post("BATTERY_DISPLAYED_SOC", "80");
        if (widgets) assertEquals(100f, gauge(R.id.wlgBatteryCurrent), 0.01f);
        // An empty text with false dims the speed value to 0.4.
        post(new TextFlagValue("", false));
        assertEquals(0.4f, root.findViewWithTag("view_speed_key").getAlpha(), 0.001f);
    }

    @Test
    public void battery() {
        open(BatteryFragment.newInstance());
        // 100 Ah at 360 V with 110 as the third value; the capacity gauge shows 100 / 110 = 90.91.
        post("view_battery_capacity_key", "100.0", "360", "110");
        post("view_battery_charge_key", "50.0", "360");
        assertEquals("50", text("view_battery_charge_key"));
        assertEquals("Ah", text("view_battery_charge_key_unit"));
        root.findViewWithTag("view_battery_capacity_key").performClick();
        // One tap switches to energy: 100 Ah × 360 V = 36 kWh.
        assertEquals("36", text("view_battery_capacity_key"));
        assertEquals("kWh", text("view_battery_capacity_key_unit"));
        post("view_battery_max_power_in_key", "-45.5", "-50");
        assertEquals("-45.5", text("view_battery_max_power_in_key"));
        assertEquals("Max IN", text("view_battery_max_power_in_key_label"));
        post("view_battery_regenerated_key", "5");
        post("view_battery_consumed_key", "15");
        if (widgets) {
            assertEquals(50f, gauge(R.id.wagBatteryCharge), 0.01f);
            assertEquals(90.91f, gauge(R.id.wagBatteryCapacity), 0.01f);
            // The gauge is consumed over regenerated plus consumed: 15 / 20 = 75, and after
            // regenerated becomes 10, 15 / 25 = 60.
            assertEquals(75f, gauge(R.id.wlgBatteryRegeneratedVSConsumed), 0.01f);
            post("view_battery_regenerated_key", "10");
            assertEquals(60f, gauge(R.id.wlgBatteryRegeneratedVSConsumed), 0.01f);
        }
    }

    @Test
    public void cells() {
        open(CellsFragment.newInstance());
        post("view_min_cell_voltage_key", "3.601");
        assertEquals("3.601", text("view_min_cell_voltage_key"));
        assertEquals("V", text("view_min_cell_voltage_key_unit"));
        post("view_min_cell_voltage_id_key", "12");
        assertEquals("#12", text("view_min_cell_voltage_id_key"));
        // 12500 shows as 12.5; two taps reach the percentage, 12500 of 50000 = 25%.
        post("view_battery_total_charged_key", "12500", "4500", "50000");
        assertEquals("12.5", text("view_battery_total_charged_key"));
        root.findViewWithTag("view_battery_total_charged_key").performClick();
        root.findViewWithTag("view_battery_total_charged_key").performClick();
        assertEquals("25", text("view_battery_total_charged_key"));
        assertEquals("%", text("view_battery_total_charged_key_unit"));
        post("view_min_battery_temperature_key", "21");
        root.findViewWithTag("view_min_battery_temperature_key").performClick();
        // 21 °C × 9/5 + 32 = 69.8 °F.
        assertEquals("69.8", text("view_min_battery_temperature_key"));
        assertEquals("\u00B0F", text("view_min_battery_temperature_key_unit"));
        // Network states come as StateHolder too; only a model picks the extra temperature icon.
        post(new StateHolder(NetworkState.NET_SENDING));
        post(new StateHolder(VehicleModel.MG_ZS_EV_44_5KWH));
        if (widgets) {
            ImageView extra = root.findViewById(R.id.ivwExtraTemp);
            assertEquals(R.drawable.ic_motortemp, shadowOf(extra.getBackground()).getCreatedFromResId());
            post("view_cell_avg_voltage_key", "3.7");
            post("view_target_cell_voltage_key", "4.1");
            // The average is posted again after the target, and the gauges are read only after
            // that.
            post("view_cell_avg_voltage_key", "3.7");
            assertEquals(75f, gauge(R.id.wagCellAvgVoltage), 0.01f);
            assertEquals(100f, gauge(R.id.wagCellTargetVoltage), 0.01f);
        }
    }

    @Test
    public void trip() {
        open(TripFragment.newInstance());
        post("view_average_speed_key", "45");
        post("view_maximum_speed_key", "90");
        assertEquals("45", text("view_average_speed_key"));
        assertEquals("km/h", text("view_average_speed_key_unit"));
        post("TRIP_ECO_SCORE", "3.7");
        // With gauges a tap on the maximum speed switches the average speed along.
        root.findViewWithTag("view_maximum_speed_key").performClick();
        // 90 km/h ≈ 55.9 mph, shown as 56; with gauges 45 km/h follows as about 27.96, shown as
        // 28.
        assertEquals("56", text("view_maximum_speed_key"));
        assertEquals(widgets ? "28" : "45", text("view_average_speed_key"));
        assertEquals(widgets ? "mph" : "km/h", text("view_average_speed_key_unit"));
        if (widgets) {
            // An eco score of 3.7 out of 5 fills 74 of the gauge.
            assertEquals(74f, gauge(R.id.wlgTripEcoScore), 0.01f);
            assertEquals(50f, gauge(R.id.wagSpeed), 0.01f);
        } else {
            // Without gauges the 3.7 score leaves leaf 3 fully lit, leaf 4 part lit and leaf 5
            // dimmed.
            assertEquals(1f, root.findViewById(R.id.ivwTripLeaf3).getAlpha(), 0.001f);
            assertEquals(0.6f, root.findViewById(R.id.ivwTripLeaf4).getAlpha(), 0.001f);
            assertEquals(0.2f, root.findViewById(R.id.ivwTripLeaf5).getAlpha(), 0.001f);
        }
    }
}
