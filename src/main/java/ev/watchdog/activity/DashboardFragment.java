/*
 * Shows live vehicle readings on a dashboard screen that reacts to events posted on the default
 * EventBus while the fragment is resumed. onCreateView picks one of two layouts from a saved
 * preference. onViewCreated builds a ValueDisplay for each reading and stores it in widgetsByKey
 * under its preference key, so ItemGroup and NameParts events can reach it by title. ItemGroup
 * events update those displays or tagged text views, or drive the mode, battery and charge images
 * through the shared charging flag and last drawn state of charge; in the widget layout they also
 * move gauges scaled to running peaks. TextFlagValue events dim or restore the screen's views, and
 * NameParts events switch which unit item a display shows.
 */
package ev.watchdog.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.model.ItemGroup;
import app.net.model.NameParts;
import app.net.model.TextFlagValue;
import app.obd.pid.VehicleModel;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.codes.OperatingMode;
import app.vehicle.codes.UnitConversion;
import app.vehicle.codes.VehicleDriveMode;

import com.sccomponents.widgets.ScArcGauge;
import com.sccomponents.widgets.ScCopier;
import com.sccomponents.widgets.ScGauge;
import com.sccomponents.widgets.ScLinearGauge;
import com.sccomponents.widgets.ScNotches;
import com.sccomponents.widgets.ScPointer;
import com.sccomponents.widgets.ScWriter;

import ev.watchdog.R;
import ev.watchdog.widget.ValueDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Primary dashboard screen
 */
public class DashboardFragment extends Fragment {
    private final static DebugLogger logger = DebugLogger.getInstance();
    private final static String className = DashboardFragment.class.getName();
    /**
     * Static, so it is shared by every instance and reassigned on each onCreateView; onViewCreated
     * and the NameParts handler read it, so they depend on onCreateView having run first.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Each layout creation puts the same keys again, so the map holds the widgets from the most
     * recent layout.
     */
    private HashMap<String, ValueDisplay> widgetsByKey = new HashMap<>();
    private View rootView;
    /**
     * Images whose drawables and alpha the OPERATING_MODE, DRIVE_MODE and charging branches of
     * onEvent(ItemGroup) change; alpha 0.4 marks an inactive part and alpha 0 hides the second
     * arrow.
     */
    private ImageView modeImage, batteryImage, arrow1Image, arrow2Image, wheelImage;
    private ValueDisplay speedWidget, mileageWidget, tripTimeWidget, altitudeWidget,
            batteryCurrentWidget, auxVoltageWidget, distanceWidget, frontMotorRpmWidget,
            frontMotorTorqueWidget, motorsPowerWidget, wheelsPowerWidget;
    /**
     * Running maxima used as gauge full scales; they only grow within one instance, so each
     * gauge's scale is the largest value seen so far.
     */
    private int peakRpm = 0;
    private int peakTorque = 0;
    /**
     * Shared by the battery current, motors power and wheels power gauges, so a high reading on
     * one widens the scale of the other two.
     */
    private int peakPower = 0;
    private double peakVoltage = 0;
    /**
     * Starts empty so the first state-of-charge event always redraws the battery image; later
     * events with the same formatted text are skipped.
     */
    private String lastSoc = "";
    private String lastCurrentText = "";
    /**
     * Set and cleared only by OPERATING_MODE events; while true, DRIVE_MODE events are ignored and
     * battery current events redraw the mode image as a charging icon.
     */
    private boolean charging = false;
    private boolean usingRpmBars = false;
    /**
     * Read from preferences on each onCreateView; it selects the gauge layout and enables both the
     * gauge setup and the gauge updates.
     */
    private boolean showWidgets = false;


    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Initializes the static field before onViewCreated reads the saved unit selections from
        // it.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        showWidgets = sharedPrefs.getBoolean(getResources().getString(R.string.pref_other_show_widgets_option_key), false);
        // fragment_main_w holds the gauge views looked up later by id; rootView is kept for every
        // later view lookup.
        rootView = inflater.inflate(showWidgets ? R.layout.fragment_main_w : R.layout.fragment_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups need rootView from onCreateView, which Fragment calls before this method.
        modeImage = rootView.findViewById(R.id.ivwMode);
        arrow1Image = rootView.findViewById(R.id.ivwArrow1);
        batteryImage = rootView.findViewById(R.id.ivwBattery);
        arrow2Image = rootView.findViewById(R.id.ivwArrow2);
        wheelImage = rootView.findViewById(R.id.ivwWheel);
        //
        // Initialize value display widgets
        //
        // Speed
        //
        speedWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_speed_key), 0.0, 1000000.0);
        // Each ValueDisplay gets the root view, its preference key and a value range; addItem
        // registers a unit with an expression and a digit count, and selectItem restores the unit
        // saved under the same key, passing null when none is saved. Storing the display under
        // that key is what lets the event handlers find it.
        speedWidget.addItem("km/h", "var0", 0, false);
        // The mph item reuses var0 scaled by the kilometre-to-mile factor, so both units show the
        // same reading.
        speedWidget.addItem("mph", "var0*" + UnitConversion.KILOMETER_TO_MILE.getFactor(), 0, false);
        speedWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_speed_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_speed_key), speedWidget);
        //
        // Odometer
        //
        mileageWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_mileage_key), 0.0, 1000000.0);
        // Odometer items read var0 and range items read var1, so the four items cover two
        // quantities in two units; the shorter odo label is used in the widget layout.
        mileageWidget.addItemWithLabel("km", "var0", getResources().getString(showWidgets ? R.string.label_odo : R.string.label_odometer), 0, false);
        mileageWidget.addItemWithLabel("mi", "var0*" + UnitConversion.KILOMETER_TO_MILE.getFactor(), getResources().getString(showWidgets ? R.string.label_odo : R.string.label_odometer), 0, false);
        mileageWidget.addItemWithLabel("km", "var1", getResources().getString(R.string.label_range), 0, false);
        mileageWidget.addItemWithLabel("mi", "var1*" + UnitConversion.KILOMETER_TO_MILE.getFactor(), getResources().getString(R.string.label_range), 0, false);
        mileageWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_mileage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_mileage_key), mileageWidget);
        //
        // Trip timer
        //
        tripTimeWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_trip_time_key), 0.0, 24.0 * 3600.0 * 1000.0);
        // The upper bound is 24 × 3600 × 1000 = 86,400,000, one day in milliseconds, for both the
        // elapsed and stopped time items.
        tripTimeWidget.addTimeItem("hr:mn:sc", "var0", getResources().getString(R.string.label_elapsed_time), true);
        tripTimeWidget.addTimeItem("hr:mn:sc", "var1", getResources().getString(R.string.label_stopped_time), true);
        tripTimeWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_trip_time_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_trip_time_key), tripTimeWidget);
        //
        // Average altitude: with no fix it is -9999, below the range, and shows a dash
        //
        altitudeWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_average_altitude_key), -9998.0, 9999.0);
        // The feet item reuses var0 scaled by the metre-to-feet factor.
        altitudeWidget.addItem("m", "var0", 0, false);
        altitudeWidget.addItem("ft", "var0*" + UnitConversion.METER_TO_FEET.getFactor(), 0, false);
        altitudeWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_average_altitude_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_average_altitude_key), altitudeWidget);
        //
        // Battery current
        //
        batteryCurrentWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_current_key), -9999.0, 9999.0);
        // Amps show var0 with no decimals and kW show var2 with one; the charging icon and the
        // current gauge below also read the third entry of the event's values.
        batteryCurrentWidget.addItem("A", "var0", 0, true);
        batteryCurrentWidget.addItem("kW", "var2", 1, true);
        batteryCurrentWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_battery_current_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_current_key), batteryCurrentWidget);
        //
        // Auxiliary battery voltage
        //
        auxVoltageWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_aux_battery_voltage_key), 0.0, 24.0);
        // A single volt item with one decimal over a 0 to 24 range.
        auxVoltageWidget.addItem("V", "var0", 1, false);
        auxVoltageWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_aux_battery_voltage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_aux_battery_voltage_key), auxVoltageWidget);
        //
        // Distance traveled
        //
        distanceWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_distance_traveled_key), -9999.0, 9999.0);
        distanceWidget.addItem("km", "var0", 1, false);
        distanceWidget.addItem("mi", "var0*" + UnitConversion.KILOMETER_TO_MILE.getFactor(), 1, false);
        distanceWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_distance_traveled_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_distance_traveled_key), distanceWidget);
        distanceWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_distance_traveled_key), -9999.0, 9999.0);
        distanceWidget.addItem("km", "var0", 1, false);
        distanceWidget.addItem("mi", "var0*" + UnitConversion.KILOMETER_TO_MILE.getFactor(), 1, false);
        distanceWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_distance_traveled_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_distance_traveled_key), distanceWidget);
        //
        // Front motor shaft RPM
        //
        frontMotorRpmWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_front_motor_rpm_key), 0.0, 9999.0);
        // A single rpm item, no decimals, range 0 to 9999.
        frontMotorRpmWidget.addItem("rpm", "var0", 0, false);
        frontMotorRpmWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_front_motor_rpm_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_front_motor_rpm_key), frontMotorRpmWidget);
        //
        // Front motor torque
        //
        frontMotorTorqueWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_front_motor_torque_key), -1999.0, 1999.0);
        // The Nm, lbf.ft and kgf.cm items are built from var0, while the kW and hp items divide
        // var1 by a fixed constant, so they depend on a second incoming value rather than on the
        // torque itself.
        frontMotorTorqueWidget.addItem("Nm", "var0", 0, true);
        frontMotorTorqueWidget.addItem("kW", "var1/9549.296585", 0, true);
        frontMotorTorqueWidget.addItem("hp", "var1/9549.296585*1.34102209", 0, true);
        frontMotorTorqueWidget.addItem("lbf.ft", "var0*" + UnitConversion.NEWTONMETER_TO_POUNDFORCEFOOT.getFactor(), 0, true);
        frontMotorTorqueWidget.addItem("kgf.cm", "var0*" + UnitConversion.NEWTONMETER_TO_KILOGRAMFORCECENTIMETER.getFactor(), 0, true);
        frontMotorTorqueWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_front_motor_torque_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_front_motor_torque_key), frontMotorTorqueWidget);
        //
        // Combined motor output power
        //
        motorsPowerWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_motors_comb_power_key), -9999.0, 9999.0);
        // The same five items as the torque display; the gauge update for this key also divides
        // the second value by the same constant before rounding.
        motorsPowerWidget.addItem("Nm", "var0", 0, true);
        motorsPowerWidget.addItem("kW", "var1/9549.296585", 0, true);
        motorsPowerWidget.addItem("hp", "var1/9549.296585*1.34102209", 0, true);
        motorsPowerWidget.addItem("lbf.ft", "var0*" + UnitConversion.NEWTONMETER_TO_POUNDFORCEFOOT.getFactor(), 0, true);
        motorsPowerWidget.addItem("kgf.cm", "var0*" + UnitConversion.NEWTONMETER_TO_KILOGRAMFORCECENTIMETER.getFactor(), 0, false);
        motorsPowerWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_motors_comb_power_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_motors_comb_power_key), motorsPowerWidget);
        //
        // Combined wheel output power
        //
        wheelsPowerWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_wheels_comb_power_key), -9999.0, 9999.0);
        // Built like the motors display; its gauge update divides the second value by the same
        // constant but never recolours the gauge.
        wheelsPowerWidget.addItem("Nm", "var0", 0, true);
        wheelsPowerWidget.addItem("kW", "var1/9549.296585", 0, true);
        wheelsPowerWidget.addItem("hp", "var1/9549.296585*1.34102209", 0, true);
        wheelsPowerWidget.addItem("lbf.ft", "var0*" + UnitConversion.NEWTONMETER_TO_POUNDFORCEFOOT.getFactor(), 0, true);
        wheelsPowerWidget.addItem("kgf.cm", "var0*" + UnitConversion.NEWTONMETER_TO_KILOGRAMFORCECENTIMETER.getFactor(), 0, false);
        wheelsPowerWidget.selectItem(sharedPrefs.getString(getResources().getString(R.string.view_wheels_comb_power_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_wheels_comb_power_key), wheelsPowerWidget);

        // Gauge setup applies only to the widget layout, which is the one that contains wagSpeed.
        if (showWidgets) {
            final ScArcGauge speedGauge = rootView.findViewById(R.id.wagSpeed);
            // Clearing the features first leaves only the two notch sets added here.
            speedGauge.removeAllFeatures();
            ScNotches notches = (ScNotches) speedGauge.addFeature(ScNotches.class);
            // The two notch sets are tagged as the base and progress layers, each with 40 notches
            // drawn inside the arc.
            notches.setTag("ScGauge_Base");
            notches.setCount(40);
            notches.setPosition(ScNotches.NotchPositions.INSIDE);
            notches = (ScNotches) speedGauge.addFeature(ScNotches.class);
            notches.setTag("ScGauge_Progress");
            notches.setCount(40);
            notches.setPosition(ScNotches.NotchPositions.INSIDE);
            // Starts at 0 on a 0 to 220 scale, the same 220 upper bound that speed events pass
            // later.
            speedGauge.setHighValue(0f, 0f, 220f);
            speedGauge.setOnDrawListener(new ScGauge.OnDrawListener() {
                @Override
                public void onBeforeDrawToken(ScWriter.TokenInfo info) {

                }

                @Override
                public void onBeforeDrawCopy(ScCopier.CopyInfo info) {

                }

                @Override
                public void onBeforeDrawNotch(ScNotches.NotchInfo info) {
                    // Notch length grows with index: index 0 is 5 dip and index 39, the last of
                    // 40, is 44 dip, converted to pixels.
                    info.length = speedGauge.dipToPixel(5 + info.index);
                }

                @Override
                public void onBeforeDrawPointer(ScPointer.PointerInfo info) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits delivery to the resumed state;
        // EventBus rejects registering a subscriber that is already registered, so the two calls
        // must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops deliveries before the fragment leaves the
        // resumed state.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    /**
     * Dims or restores the screen: a true flag gives alpha 1.0 and a false flag 0.40. An empty
     * text always applies; any other text applies only if it equals the string form of some
     * VehicleModel constant, so events naming an unknown model are ignored.
     */
    @Subscribe
    public void onEvent(TextFlagValue event) {
        List<View> childViews;
        float fDefaultAlpha;
        boolean validEvent = true;

        if (!event.getText().equals("")) {
            validEvent = false;
            for (VehicleModel model : VehicleModel.values()) {
                if (model.toString().equals(event.getText())) {
                    validEvent = true;
                    break;
                }
            }
        }
        if (validEvent) {
            // The walk covers nested views too, but only TextView, ImageView and the two gauge
            // types get the new alpha; plain containers keep theirs.
            childViews = collectChildViews(rootView);
            fDefaultAlpha = event.getFlag() ? 1.0f : 0.40f;

            for (View childView : childViews) {
                if (childView instanceof TextView) {
                    childView.setAlpha(fDefaultAlpha);
                } else if (childView instanceof ImageView) {
                    childView.setAlpha(fDefaultAlpha);
                } else if (childView instanceof ScLinearGauge) {
                    childView.setAlpha(fDefaultAlpha);
                } else if (childView instanceof ScArcGauge) {
                    childView.setAlpha(fDefaultAlpha);
                }
            }
        }
    }

    /**
     * Routes one reading by its title. A view tagged with the title is updated as text, while the
     * untagged titles OPERATING_MODE, DRIVE_MODE and BATTERY_DISPLAYED_SOC drive images. Whatever
     * branch ran, a battery current title may then redraw the charging icon and, in the widget
     * layout, a matching title moves its gauge.
     */
    @Subscribe
    public void onEvent(ItemGroup event) {

        // Null when the current layout has no view tagged with this title, which is what sends the
        // image titles into the branches below.
        View viewItem = rootView.findViewWithTag(event.getTitle());

        if (viewItem != null) {
            if (viewItem instanceof TextView) {
                TextView textObject = (TextView) viewItem;
                // Text before the update, compared afterwards to detect a change.
                String lastText = textObject.getText().toString();
                if (widgetsByKey.containsKey(event.getTitle())) {
                    // Registered displays receive all of the event's strings; other tagged text
                    // views show only the first string, with -9999 replaced by a dash.
                    widgetsByKey.get(event.getTitle()).setValuesFromStrings(event.getNames());
                } else {
                    textObject.setText((event.getNames()[0].equals("-9999") ? getResources().getText(R.string.text_dash) : event.getNames()[0]));
                }
                String newText = textObject.getText().toString();

                // A disabled event or unchanged text gets no flash. The colour runs 250 ms to
                // LightGreen and, with one reversed repeat, 250 ms back, 500 ms in total;
                // ArgbEvaluator blends the colour channels rather than the raw int.
                if (event.getEnabled() && !lastText.equals(newText)) {
                    int color = getResources().getColor(R.color.LightGreen);
                    // Skipped when the current colour already equals LightGreen, so no new flash
                    // starts from LightGreen itself.
                    if (textObject.getCurrentTextColor() != color) {
                        ValueAnimator colorAnim = ObjectAnimator.ofInt(textObject, "TextColor", textObject.getCurrentTextColor(), color);
                        colorAnim.setDuration(250);
                        colorAnim.setEvaluator(new ArgbEvaluator());
                        colorAnim.setRepeatCount(1);
                        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
                        colorAnim.start();
                    }
                }
            }
        } else if (event.getTitle().equals("OPERATING_MODE")) {
            // The first value is a bit mask, 0 when it does not parse. With the charging bit set,
            // the slow-charge image replaces the mode image, the first arrow and battery are
            // shown, the second arrow is hidden and the wheel dimmed.
            int operatingMode = NumberUtils.parseInt(event.getNames()[0], 0);
            if ((operatingMode & OperatingMode.OPMODE_CHARGING.getCode()) != 0) {
                modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_slowcharge));
                modeImage.setAlpha(1.0f);
                arrow1Image.setAlpha(1.0f);
                batteryImage.setAlpha(1.0f);
                arrow2Image.setAlpha(0.0f);
                wheelImage.setAlpha(0.4f);
                charging = true;
            } else {
                charging = false;
                // Otherwise the battery is lit when any bit of the summed motors power and regen
                // codes, or the generator bit, is set. By operator precedence the wheel test
                // reads: no generator, or generator with engine, or moving; generator alone, with
                // neither engine nor moving, dims the wheel to 0.4.
                if ((operatingMode & (OperatingMode.OPMODE_MOTORS_POWER.getCode() + OperatingMode.OPMODE_MOTORS_REGEN.getCode())) != 0 ||
                        (operatingMode & OperatingMode.OPMODE_GENERATOR.getCode()) != 0) {
                    batteryImage.setAlpha(1.0f);
                    if ((operatingMode & OperatingMode.OPMODE_GENERATOR.getCode()) == 0 ||
                            (operatingMode & OperatingMode.OPMODE_GENERATOR.getCode()) != 0 &&
                                    (operatingMode & OperatingMode.OPMODE_ENGINE.getCode()) != 0 ||
                                    (operatingMode & OperatingMode.OPMODE_MOVING.getCode()) != 0) {
                        wheelImage.setAlpha(1.0f);
                    } else {
                        wheelImage.setAlpha(0.4f);
                    }
                } else {
                    // With no motor or generator bits only the moving bit lights the wheel.
                    batteryImage.setAlpha(0.4f);
                    if ((operatingMode & OperatingMode.OPMODE_MOVING.getCode()) != 0) {
                        wheelImage.setAlpha(1.0f);
                    } else {
                        wheelImage.setAlpha(0.4f);
                    }
                }
            }
            // Runs for every mode, charging included: no motor bits hide the second arrow, the
            // regen bit shows the blue left arrow, and power without regen shows the green right
            // arrow.
            if ((operatingMode & (OperatingMode.OPMODE_MOTORS_POWER.getCode() + OperatingMode.OPMODE_MOTORS_REGEN.getCode())) == 0) {
                arrow2Image.setAlpha(0.0f);
            } else if ((operatingMode & OperatingMode.OPMODE_MOTORS_REGEN.getCode()) != 0) {
                arrow2Image.setImageResource(R.drawable.im_left_blue_arrow);
                arrow2Image.setAlpha(1.0f);
            } else {
                arrow2Image.setImageResource(R.drawable.im_right_green_arrow);
                arrow2Image.setAlpha(1.0f);
            }
        } else if (!charging && event.getTitle().equals("DRIVE_MODE")) {
            // Ignored while charging so the charging icon stays in the mode image. A failed parse
            // gives 0, which falls in the out-of-range case; 2, for example, selects values()[1].
            int mode = NumberUtils.parseInt(event.getNames()[0], 0);
            // The received mode is 1-based, so 1 selects the first VehicleDriveMode constant.
            // Values outside 1..values().length have no constant and show as the default does.
            if (mode < 1 || mode > VehicleDriveMode.values().length) {
                modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_p_mode));
                modeImage.setAlpha(0.4f);
            } else switch (VehicleDriveMode.values()[mode - 1]) {
                case DVMODE_PARKED:
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_p_mode));
                    modeImage.setAlpha(1.0f);
                    break;
                case DVMODE_REVERSE:
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_r_mode));
                    modeImage.setAlpha(1.0f);
                    break;
                case DVMODE_NEUTRAL:
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_n_mode));
                    modeImage.setAlpha(1.0f);
                    break;
                case DVMODE_DRIVE:
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_d_mode));
                    modeImage.setAlpha(1.0f);
                    break;
                case DVMODE_BREGEN:
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_b_mode));
                    modeImage.setAlpha(1.0f);
                    break;
                default:
                    // Constants other than the five listed fall back to the dimmed P image, the
                    // same as an out-of-range number.
                    modeImage.setImageDrawable(getResources().getDrawable(R.drawable.im_p_mode));
                    modeImage.setAlpha(0.4f);
                    break;
            }
        } else if (event.getTitle().equals("BATTERY_DISPLAYED_SOC") && !event.getNames()[0].equals(lastSoc)) {
            // Decoded fresh on each change so earlier numbers are not drawn over, then copied as a
            // mutable ARGB_8888 bitmap because Canvas needs a mutable bitmap to draw on.
            Bitmap imBattery = BitmapFactory.decodeResource(getResources(), R.drawable.im_battery);
            imBattery = imBattery.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(imBattery);
            Paint paint = new Paint();
            // The typeface is loaded from the app assets on every redraw.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Exo.Bold.otf");
            paint.setTypeface(font);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            int lastTextSize;

            // An unparsable value becomes -9999, which is stored as lastSoc but draws nothing, so
            // the battery image keeps its previous bitmap.
            lastSoc = NumberUtils.formatValue(NumberUtils.parseInt(event.getNames()[0], -9999), 0, false, false);
            if (!lastSoc.equals("-9999")) {
                lastTextSize = getResources().getDimensionPixelSize(R.dimen.size_large);
                // Three digits are shrunk more: with a 40 px size_large, 100 draws at 24 px and 85
                // at 36 px. The compound multiply truncates back to int, so 45 px × 0.90 = 40.5
                // becomes 40.
                if (lastSoc.equals("100")) {
                    lastTextSize *= 0.60;
                } else {
                    lastTextSize *= 0.90;
                }
                lastTextSize = (int) (Math.floor(lastTextSize));
                paint.setTextSize(lastTextSize);
                int centerX = (imBattery.getWidth() / 2);
                int centerY = (imBattery.getHeight() / 2);
                float textWidth = paint.measureText(lastSoc);
                // Centred horizontally by measured width; the baseline sits half the text size
                // below centre by integer division, so 24 px puts it 12 px down.
                canvas.drawText(lastSoc, Math.round(centerX - (textWidth / 2f)), Math.round(centerY + (lastTextSize / 2)), paint);
                batteryImage.setImageBitmap(imBattery);
            }
        }

        // A separate if, so it runs after whichever branch above was taken; matches treats the key
        // as a regular expression over the whole title. The first value negated above 16 picks the
        // fast-charge drawable, otherwise the slow one: -20 gives 20 and the fast icon.
        if (charging && event.getTitle().matches(getResources().getString(R.string.view_battery_current_key))) {
            Bitmap imCurrent = BitmapFactory.decodeResource(getResources(), (-NumberUtils.parseFloat(event.getNames()[0], -9999.0f) > 16.0f ? R.drawable.im_fastcharge : R.drawable.im_slowcharge));
            imCurrent = imCurrent.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(imCurrent);
            Paint paint = new Paint();
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Exo.Bold.otf");
            paint.setTypeface(font);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            int lastTextSize;

            // The negated third value, formatted with no decimals, is the number drawn; drawing is
            // skipped only when that text is -9999, which means the third value was 9999 before
            // negation.
            lastCurrentText = NumberUtils.formatValue(-NumberUtils.parseFloat(event.getNames()[2], -9999.0f), 0, false, false);
            if (!lastCurrentText.equals("-9999")) {
                lastTextSize = getResources().getDimensionPixelSize(R.dimen.size_medium_large);
                // Values above 99 get 0.60 of size_medium_large and others 0.90, so three-digit
                // numbers fit the icon.
                if (NumberUtils.parseFloat(lastCurrentText, -9999.0f) > 99f) {
                    lastTextSize *= 0.60;
                } else {
                    lastTextSize *= 0.90;
                }
                lastTextSize = (int) (Math.floor(lastTextSize));
                paint.setTextSize(lastTextSize);
                // Each text is drawn twice at the same spot, first as a white stroke and then as
                // black fill, giving black text with a white outline; this baseline is a quarter
                // of the text size below centre, leaving room for the unit underneath.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.size_extra_extra_extra_small));
                paint.setColor(Color.WHITE);
                int centerX = imCurrent.getWidth() / 2;
                int centerY = imCurrent.getHeight() / 2;
                float textWidth = paint.measureText(lastCurrentText);
                canvas.drawText(lastCurrentText, Math.round(centerX - (textWidth / 2f)), Math.round(centerY + (lastTextSize / 4)), paint);

                // foreground
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawText(lastCurrentText, Math.round(centerX - (textWidth / 2f)), Math.round(centerY + (lastTextSize / 4)), paint);

                // The kW unit is drawn the same two-pass way at size_small, with its baseline 1.6
                // text sizes below centre, under the number.
                lastTextSize = getResources().getDimensionPixelSize(R.dimen.size_small);
                paint.setTextSize(lastTextSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.size_mini));
                paint.setColor(Color.WHITE);
                centerX = imCurrent.getWidth() / 2;
                centerY = imCurrent.getHeight() / 2;
                textWidth = paint.measureText("kW");
                canvas.drawText("kW", Math.round(centerX - (textWidth / 2f)), Math.round(centerY + (lastTextSize * 1.6)), paint);

                // foreground
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawText("kW", Math.round(centerX - (textWidth / 2f)), Math.round(centerY + (lastTextSize * 1.6)), paint);

                // Replaces the mode image, which DRIVE_MODE events leave alone while charging.
                modeImage.setImageBitmap(imCurrent);
            }
        }
        // In the widget layout each recognised title chooses one gauge, a value and a full scale;
        // any other title returns here without touching a gauge.
        if (showWidgets) {
            ScGauge gauge;
            float value;
            float highValue;

            if (event.getTitle().equals(getString(R.string.view_speed_key))) {
                gauge = rootView.findViewById(R.id.wagSpeed);
                // Only the first space-separated token of the first value is used, truncated
                // toward zero, so 57.8 shows 57 on the fixed 0 to 220 scale.
                value = (int) (NumberUtils.parseDouble(event.getNames()[0].split(" ")[0], 0.0));
                highValue = 220;
            } else if (event.getTitle().equals(getString(R.string.view_battery_current_key)) && Math.abs(NumberUtils.parseInt(event.getNames()[0], 0)) != 9999) {
                gauge = rootView.findViewById(R.id.wlgBatteryCurrent);
                int current = (int) Math.round(NumberUtils.parseDouble(event.getNames()[2], 0));
                peakPower = Math.max(Math.abs(current), peakPower);
                if (current >= 0) {
                    int[] aProgressColors = new int[1];
                    aProgressColors[0] = getResources().getColor(R.color.LightGreen);
                    gauge.setProgressColors(aProgressColors);
                } else {
                    int[] aProgressColors = new int[1];
                    aProgressColors[0] = getResources().getColor(R.color.LightTeal);
                    gauge.setProgressColors(aProgressColors);
                }
                value = Math.abs(current);
                highValue = peakPower;
            } else if (event.getTitle().equals(getString(R.string.view_motors_comb_power_key)) && Math.abs(NumberUtils.parseInt(event.getNames()[0], 0)) != 9999) {
                gauge = rootView.findViewById(R.id.wlgMotorsCombinedPower);
                // The second value divided by the constant and rounded gives the shown figure:
                // 477464.8 becomes 50.
                double gaugeValue = NumberUtils.parseDouble(event.getNames()[1], 0);
                int power = (int) Math.round((gaugeValue / 9549.296585));
                peakPower = Math.max(Math.abs(power), peakPower);
                if (power >= 0) {
                    int[] aProgressColors = new int[1];
                    aProgressColors[0] = getResources().getColor(R.color.LightGreen);
                    gauge.setProgressColors(aProgressColors);
                } else {
                    int[] aProgressColors = new int[1];
                    aProgressColors[0] = getResources().getColor(R.color.LightTeal);
                    gauge.setProgressColors(aProgressColors);
                }
                value = Math.abs(power);
                highValue = peakPower;
            } else if (event.getTitle().equals(getString(R.string.view_wheels_comb_power_key)) && Math.abs(NumberUtils.parseInt(event.getNames()[0], 0)) != 9999) {
                gauge = rootView.findViewById(R.id.wlgWheelsCombinedPower);
                double gaugeValue = NumberUtils.parseDouble(event.getNames()[1], 0);
                int power = (int) Math.round((gaugeValue / 9549.296585));
                peakPower = Math.max(Math.abs(power), peakPower);
                // No recolouring here, so this gauge keeps whatever progress colour it already
                // has.
                value = Math.abs(power);
                highValue = peakPower;
            } else if (event.getTitle().equals(getString(R.string.view_front_motor_rpm_key)) && !event.getNames()[0].equals("-9999")) {
                gauge = rootView.findViewById(R.id.wagFrontMotorRPM);
                peakRpm = Math.max(NumberUtils.parseInt(event.getNames()[0], -9999), peakRpm);
                value = NumberUtils.parseInt(event.getNames()[0], 0);
                highValue = peakRpm;
            } else if (event.getTitle().equals(getString(R.string.view_front_motor_torque_key)) && !event.getNames()[0].equals("-9999")) {
                gauge = rootView.findViewById(R.id.wagFrontMotorTorque);
                // Same pattern as the RPM gauge, using the torque reading and peakTorque.
                peakTorque = Math.max(NumberUtils.parseInt(event.getNames()[0], -9999), peakTorque);
                value = NumberUtils.parseInt(event.getNames()[0], 0);
                highValue = peakTorque;
            } else if (event.getTitle().equals(getString(R.string.view_aux_battery_voltage_key)) && !event.getNames()[0].equals("-9999")) {
                gauge = rootView.findViewById(R.id.wagAuxBatteryVoltage);
                peakVoltage = Math.max(NumberUtils.parseDouble(event.getNames()[0], -9999), peakVoltage);
                // Voltage is scaled by 10 and truncated so one decimal survives as an integer:
                // 12.6 V shows 126 against a 14.2 V peak stored as 142.
                value = (int)(NumberUtils.parseDouble(event.getNames()[0], 0) * 10.0f);
                highValue = (int)(peakVoltage * 10.0f);
            } else {
                return;
            }
            // Same three-argument call as the speed gauge setup, with 0 in the middle and the
            // chosen full scale last.
            gauge.setHighValue(value, 0, highValue);
        }
    }

    /**
     * Switches the unit item a ValueDisplay shows. It acts only when a text view is tagged with
     * the first part and a display is registered under it; the item is named middle|last, or just
     * last when middle is null.
     */
    @Subscribe
    public void onEvent(NameParts event) {
        View viewItem = rootView.findViewWithTag(event.getFirst());
        ValueDisplay target;

        if ((viewItem != null) && (viewItem instanceof TextView) && widgetsByKey.containsKey(event.getFirst())) {
            if (showWidgets && event.getFirst().equals(getResources().getString(R.string.view_mileage_key))) {
                // In the widget layout the mileage label is the short odo form, so an incoming
                // Odometer title is mapped to Odo, and the choice is saved under the mileage key;
                // other displays are not saved here.
                String title = event.getMiddle().equals("Odometer") ? "Odo" : event.getMiddle();
                mileageWidget.selectItem(title + "|" + event.getLast());
                sharedPrefs.edit().putString(getResources().getString(R.string.view_mileage_key), title + "|" + event.getLast()).apply();
            } else {
                target = widgetsByKey.get(event.getFirst());
                target.selectItem((event.getMiddle() != null ? event.getMiddle() + "|" : "") + event.getLast());
            }
            // Runs only after an item was selected, so the bus stops holding a sticky NameParts
            // event once one has been applied.
            EventBus.getDefault().removeStickyEvent(NameParts.class);
        }
    }

    /**
     * Returns every descendant in depth-first pre-order, each child before its own children,
     * without the given view itself; a view that is not a ViewGroup yields an empty list.
     */
    public List<View> collectChildViews(View rootView) {
        List<View> childViews = new ArrayList<>();
        if (rootView instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup) rootView;
            for (int i = 0, n = rootViewGroup.getChildCount(); i < n; i++) {
                View childView = rootViewGroup.getChildAt(i);
                childViews.add(childView);
                childViews.addAll(collectChildViews(childView));
            }
        }
        return childViews;
    }

}
