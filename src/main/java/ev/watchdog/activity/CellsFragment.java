/*
 * Shows battery and cell readings on a screen whose layout is picked once from a preference, and
 * keeps it current from EventBus events that arrive between onResume and onPause. onCreateView
 * loads preferences and inflates the layout. onViewCreated then binds a ValueDisplay with
 * selectable units to each keyed value view and records it in widgetsByKey. ItemGroup events write
 * new values into the view tagged with the group title, either through its ValueDisplay or
 * directly, and flash text that changed. In the widget layout they also move linear and arc
 * gauges, using minimum and maximum values tracked across events. TextFlagValue and StateHolder
 * events dim or relabel views for the current vehicle model, and NameParts events switch a
 * display's unit.
 */
package ev.watchdog.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.obd.pid.VehicleModel;
import app.net.model.ItemGroup;
import app.net.model.NameParts;
import app.net.model.StateHolder;
import app.net.model.TextFlagValue;
import app.security.DebugLogger;
import app.util.NumberUtils;
import com.sccomponents.widgets.ScArcGauge;
import com.sccomponents.widgets.ScLinearGauge;
import ev.watchdog.R;
import ev.watchdog.widget.ValueDisplay;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CellsFragment extends Fragment {

    protected Activity activity;

    /**
     * Creates the fragment without arguments; all setup happens in the lifecycle callbacks below.
     */
    public static CellsFragment newInstance() {
        return new CellsFragment();
    }

    /**
     * Each onViewCreated replaces the ValueDisplay under every key with one bound to the newest
     * rootView.
     */
    private HashMap<String, ValueDisplay> widgetsByKey = new HashMap<>();
    /**
     * Used as the log tag; DebugLogger is fetched once per fragment instance as a shared
     * singleton.
     */
    private static final String TAG = CellsFragment.class.getName();
    private DebugLogger logger = DebugLogger.getInstance();
    /**
     * Running battery temperature extremes, fed by both the min and max temperature events. They
     * start at opposite sentinels, 9999 and -9999, so the first real reading replaces both. They
     * are only ever widened by Math.min and Math.max, never reset, for the life of this fragment
     * instance.
     */
    private int minBatteryTempValue = 9999;
    private int maxBatteryTempValue = -9999;
    /**
     * Running cell voltage extremes that place the cells linear gauge, starting at the same
     * sentinels as the temperatures but held as doubles.
     */
    private double minCellVoltageValue = 9999;
    private double maxCellVoltageValue = -9999;
    /**
     * Largest values seen for the arc gauges. The average and target maxima together set one
     * shared upper end, and the difference maximum sets its own.
     */
    private double maxCellAvgVoltageValue = -9999;
    private double maxTargetCellVoltageValue = -9999;
    private double maxCellDiffVoltageValue = -9999;
    /**
     * Read from preferences in onCreateView; it picks the widget layout and gates all gauge code
     * in the ItemGroup handler, because the gauges are looked up only in that branch.
     */
    private boolean showWidgets = false;
    private SharedPreferences prefs;
    /**
     * Assigned in onCreateView; every findViewById and findViewWithTag call in this class searches
     * under it.
     */
    private View rootView;
    private ValueDisplay totalChargedWidget;
    private ValueDisplay totalDischargedWidget;
    private ValueDisplay totalUsageWidget;
    private ValueDisplay rechargedWidget;
    private ValueDisplay rechargedDiffWidget;
    private ValueDisplay minBatteryTempWidget;
    private ValueDisplay maxBatteryTempWidget;
    private ValueDisplay minCellVoltageWidget;
    private ValueDisplay maxCellVoltageWidget;
    private ValueDisplay batteryInletTempWidget;
    private ValueDisplay minCellVoltageIdWidget;
    private ValueDisplay maxCellVoltageIdWidget;
    private ValueDisplay cellAvgVoltageWidget;
    private ValueDisplay targetCellVoltageWidget;
    private ValueDisplay cellMaxDiffVoltageWidget;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView and prefs are already set before any ValueDisplay
        // below is built on them.
        super.onViewCreated(view, savedInstanceState);

        // Each resource key is used three ways: as the tag the ValueDisplay binds to, as the
        // preference key for the saved unit choice, and as the key in widgetsByKey that the
        // ItemGroup and NameParts handlers look up.
        totalChargedWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_battery_total_charged_key), -99, 9999);
        // Each item pairs a unit label with an expression over var0, var1 and var2 and a decimal
        // count. For the percent item, var0 500 and var2 2000 give 500/2000*100 = 25.
        totalChargedWidget.addItem("kAh", "var0/1000", 1, false);
        totalChargedWidget.addItem("MWH", "var1/1000", 1, false);
        totalChargedWidget.addItem("%", "var0/var2*100", 1, false);
        // Restores the unit saved under the same key; the default of null is passed when no choice
        // has been stored.
        totalChargedWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_battery_total_charged_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_total_charged_key),
                totalChargedWidget);

        totalDischargedWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_total_discharged_key), -99, 9999);
        totalDischargedWidget.addItem("kAh", "var0/1000", 1, false);
        totalDischargedWidget.addItem("MWH", "var1/1000", 1, false);
        totalDischargedWidget.addItem("%", "var0/var2*100", 1, false);
        totalDischargedWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_total_discharged_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_total_discharged_key),
                totalDischargedWidget);

        // Same as the two totals above, but without the percent item, so only var0 and var1 are
        // offered.
        totalUsageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_battery_total_usage_key), -99, 9999);
        totalUsageWidget.addItem("kAh", "var0/1000", 1, false);
        totalUsageWidget.addItem("MWH", "var1/1000", 1, false);
        totalUsageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_battery_total_usage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_total_usage_key),
                totalUsageWidget);

        // Shows var0 or var1 unscaled, with a narrower -999 to 999 range than the totals.
        rechargedWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_battery_recharged_key), -999, 999);
        rechargedWidget.addItem("Ah", "var0", 1, false);
        rechargedWidget.addItem("kWh", "var1", 1, false);
        rechargedWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_battery_recharged_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_recharged_key),
                rechargedWidget);

        rechargedDiffWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_battery_recharged_diff_key), -999, 999);
        // Differs from rechargedWidget only in passing true as the last item argument.
        rechargedDiffWidget.addItem("Ah", "var0", 1, true);
        rechargedDiffWidget.addItem("kWh", "var1", 1, true);
        rechargedDiffWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_battery_recharged_diff_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_recharged_diff_key),
                rechargedDiffWidget);

        // Uses float bounds 0 to 99. The Fahrenheit item converts var0 with var0*9/5+32, so 20
        // becomes 68.
        batteryInletTempWidget = new ValueDisplay(rootView, getResources().getString(R.string.view_battery_inlet_temperature_key), 0f, 99f);
        batteryInletTempWidget.addItem("\u00B0C", "var0", 1, false);
        batteryInletTempWidget.addItem("\u00B0F", "var0*9/5+32", 1, false);
        batteryInletTempWidget.selectItem(prefs.getString(getResources().getString(R.string.view_battery_inlet_temperature_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_battery_inlet_temperature_key), batteryInletTempWidget);

        // Both battery temperature displays offer the same Celsius and Fahrenheit pair as the
        // inlet display, within -999 to 999.
        minBatteryTempWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_min_battery_temperature_key), -999, 999);
        minBatteryTempWidget.addItem("\u00B0C", "var0", 1, false);
        minBatteryTempWidget.addItem("\u00B0F", "var0*9/5+32", 1, false);
        minBatteryTempWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_min_battery_temperature_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_min_battery_temperature_key), minBatteryTempWidget);

        maxBatteryTempWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_max_battery_temperature_key), -999, 999);
        maxBatteryTempWidget.addItem("\u00B0C", "var0", 1, false);
        maxBatteryTempWidget.addItem("\u00B0F", "var0*9/5+32", 1, false);
        maxBatteryTempWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_max_battery_temperature_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_max_battery_temperature_key), maxBatteryTempWidget);

        // Cell voltages show three decimals, so 3.6421 would appear as 3.642 V.
        minCellVoltageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_min_cell_voltage_key), 0, 9);
        minCellVoltageWidget.addItem("V", "var0", 3, false);
        minCellVoltageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_min_cell_voltage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_min_cell_voltage_key), minCellVoltageWidget);

        maxCellVoltageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_max_cell_voltage_key), 0, 9);
        maxCellVoltageWidget.addItem("V", "var0", 3, false);
        maxCellVoltageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_max_cell_voltage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_max_cell_voltage_key), maxCellVoltageWidget);

        minCellVoltageIdWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_min_cell_voltage_id_key), -99, 99);
        // Cell indices use addItemFull with unit "#" and zero decimals; the three trailing flags
        // are false, true, false.
        minCellVoltageIdWidget.addItemFull("#", "var0", "", 0, false, true, false);
        minCellVoltageIdWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_min_cell_voltage_id_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_min_cell_voltage_id_key), minCellVoltageIdWidget);

        maxCellVoltageIdWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_max_cell_voltage_id_key), -99, 99);
        maxCellVoltageIdWidget.addItemFull("#", "var0", "", 0, false, true, false);
        maxCellVoltageIdWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_max_cell_voltage_id_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_max_cell_voltage_id_key), maxCellVoltageIdWidget);

        // The average, target and maximum difference voltages share the V unit, three decimals and
        // a -99 to 99 range.
        cellAvgVoltageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_cell_avg_voltage_key), -99, 99);
        cellAvgVoltageWidget.addItem("V", "var0", 3, false);
        cellAvgVoltageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_cell_avg_voltage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_cell_avg_voltage_key), cellAvgVoltageWidget);

        targetCellVoltageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_target_cell_voltage_key), -99, 99);
        targetCellVoltageWidget.addItem("V", "var0", 3, false);
        targetCellVoltageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_target_cell_voltage_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_target_cell_voltage_key), targetCellVoltageWidget);

        cellMaxDiffVoltageWidget = new ValueDisplay(rootView, getResources()
                .getString(R.string.view_cell_max_dif_volt_key), -99, 99);
        cellMaxDiffVoltageWidget.addItem("V", "var0", 3, false);
        cellMaxDiffVoltageWidget.selectItem(prefs.getString(getResources()
                .getString(R.string.view_cell_max_dif_volt_key), null));
        widgetsByKey.put(getResources().getString(R.string.view_cell_max_dif_volt_key), cellMaxDiffVoltageWidget);

        // Called here, on resume, and when the fragment becomes visible while resumed.
        updateWidgets();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity passed in at attach time.
        this.activity = activity;
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences come from the application context. They must be loaded here because
        // onViewCreated reads saved unit choices from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        showWidgets = prefs.getBoolean(getResources().getString(R.string.pref_other_show_widgets_option_key), false);

        // The choice is made once per view creation, so changing the preference takes effect only
        // when the view is rebuilt.
        if (showWidgets) {
            rootView = inflater.inflate(R.layout.fragment_cells_w, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_cells, container, false);
        }

        return rootView;
    }

    public void updateWidgets() {
    }

    @Subscribe
    public void onEvent(TextFlagValue tfv) {

        // The text counts as a known model when it equals the toString of any VehicleModel
        // constant.
        boolean knownModel = false;
        for (VehicleModel model : VehicleModel.values()) {
            if (model.toString().equals(tfv.getText()))
                knownModel = true;
        }
        // an empty model name is treated as known
        if (tfv.getText().equals("")) {
            knownModel = true;
        }
        // For a known model or empty text, every matching descendant gets full opacity when the
        // flag is set and 0.4 otherwise. Unknown text leaves alpha unchanged.
        if (knownModel) {
            List<View> views = getAllChildren(rootView);
            float alpha = 0.4f;
            if (tfv.getFlag())
                alpha = 1f;
            for (View v : views) {
                // Only text, image and gauge views are faded; container layouts keep their alpha,
                // so nesting does not multiply the dimming.
                if ((v instanceof TextView) || (v instanceof ImageView) || (v instanceof ScLinearGauge) || (v instanceof ScArcGauge))
                    v.setAlpha(alpha);
            }
        }

        // This check matches on the enum name() and also requires the flag. It runs after the loop
        // above, so the fades below override the alpha of 1 just set for these views.
        if (tfv.getFlag() && tfv.getText().equals(VehicleModel.MG_ZS_EV_44_5KWH.name())) {
            // For this model, the three temperature labels are renamed in place; a label missing
            // from the current layout is skipped.
            TextView widget = rootView.findViewById(R.id.tvwMinBatteryTempLabel);
            if (widget != null) {
                widget.setText("Coolant");
            }
            widget = rootView.findViewById(R.id.tvwBatteryInletTempLabel);
            if (widget != null) {
                widget.setText("Motor");
            }
            widget = rootView.findViewById(R.id.tvwMaxBatteryTempLabel);
            if (widget != null) {
                widget.setText("Battery");
            }
            // Dims the five charge and usage labels; each lookup is null-checked because either
            // layout may lack them.
            View faded = rootView.findViewById(R.id.tvwBatteryTotalChargedLabel);
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewById(R.id.tvwBatteryTotalDischargedLabel);
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewById(R.id.tvwBatteryTotalUsageLabel);
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewById(R.id.tvwBatteryRechargedLabel);
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewById(R.id.tvwBatteryRechargedDiffLabel);
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            // Value views are found by the same key strings used for widgetsByKey, and their unit
            // views by that key plus "_unit".
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_total_charged_key));
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_total_discharged_key));
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_total_usage_key));
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_recharged_key));
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_recharged_diff_key));
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_total_charged_key) + "_unit");
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_total_discharged_key) + "_unit");
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_total_usage_key) + "_unit");
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_recharged_key) + "_unit");
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
            faded = rootView.findViewWithTag(getResources().getString(R.string.view_battery_recharged_diff_key) + "_unit");
            if (faded != null) {
                faded.setAlpha(0.4f);
            }
        }
    }

    @Subscribe
    public void onEvent(StateHolder stateHolder) {

        // Only vehicle-model states pick the icon; network states also come as StateHolder.
        if (showWidgets && stateHolder.getState() instanceof VehicleModel) {
            ImageView ivw = rootView.findViewById(R.id.ivwExtraTemp);

            // ivw is used without a null check, so the widget layout must contain ivwExtraTemp.
            if (stateHolder.getState() == VehicleModel.MG_ZS_EV_44_5KWH) {
                ivw.setBackgroundResource(R.drawable.ic_motortemp);
            } else
                ivw.setBackgroundResource(R.drawable.ic_inlettemp);
        }
    }

    @Subscribe
    public void onEvent(ItemGroup itemGroup) {
        // The group title is the view tag, so only groups whose title matches a tag under rootView
        // update text. The gauge code below runs either way.
        View view = rootView.findViewWithTag(itemGroup.getTitle());
        if (view != null) {
            if (view instanceof TextView) {
                TextView tvw = (TextView) view;
                // The text is read before the update so the flash below fires only when the shown
                // text actually changes.
                String oldValue = tvw.getText().toString();
                // Keyed values go through their ValueDisplay, which receives all names so unit
                // expressions can use var0, var1 and var2.
                if (widgetsByKey.containsKey(itemGroup.getTitle())) {
                    widgetsByKey.get(itemGroup.getTitle()).setValuesFromStrings(itemGroup.getNames());
                } else {
                    // Other views show only the first name, and the sentinel "-9999" is replaced
                    // by the dash string resource.
                    tvw.setText(itemGroup.getNames()[0].equals("-9999") ? getResources().getText(R.string.text_dash) : itemGroup.getNames()[0]);
                }
                String newValue = tvw.getText().toString();
                // Disabled groups still update their text but never flash.
                if (itemGroup.getEnabled()) {
                    if (!oldValue.equals(newValue)) {
                        int flashColor = getResources().getColor(R.color.LightGreen);
                        int currentTextColor = tvw.getCurrentTextColor();
                        // Skips a new animation while the text already holds the flash color, for
                        // example during an earlier fade.
                        if (currentTextColor != flashColor) {
                            // Fades to LightGreen over 250 ms, then repeats once in reverse,
                            // returning to the starting color after about 500 ms.
                            ValueAnimator colorFade = ObjectAnimator.ofInt(tvw, "TextColor", currentTextColor, flashColor);
                            colorFade.setDuration(250);
                            colorFade.setEvaluator(new ArgbEvaluator());
                            colorFade.setRepeatCount(1);
                            colorFade.setRepeatMode(ObjectAnimator.REVERSE);
                            colorFade.start();
                        }
                    }
                }
            }
        }

        if (showWidgets) {

            // gauge positions are percentages of the range seen so far
            if (itemGroup.getTitle().equals(getString(R.string.view_min_battery_temperature_key)) && !itemGroup.getNames()[0].equals("-9999")) {
                ScLinearGauge gauge = rootView.findViewById(R.id.wlgBatteryTemp);
                // Both temperature events widen the same range and move one end of the battery
                // gauge. For example, min event 20 gives range 20 to 20 and the full 0 to 100
                // band; max event 30 then sets high to 100; min event 25 sets low to
                // (25-20)/(30-20)*100 = 50.
                int reading = NumberUtils.parseInt(itemGroup.getNames()[0], 9999);
                minBatteryTempValue = Math.min(reading, minBatteryTempValue);
                int highest = Math.max(reading, maxBatteryTempValue);
                maxBatteryTempValue = highest;
                int minVal = minBatteryTempValue;
                int maxVal = maxBatteryTempValue;
                // Requires both extremes to have moved off their starting sentinels before any
                // ratio is computed.
                if (minVal < 9999 && maxVal > -9999) {
                    // With a zero span there is no position to compute, so the whole scale is
                    // shown and a division by zero is avoided.
                    if ((maxVal - minVal) == 0) {
                        gauge.setLowValue(0);
                        gauge.setHighValue(100);
                    } else {
                        int val = Math.round((reading - minVal) / (float) (maxVal - minVal) * 100);
                        // If the new low end would come within 2 points of the current high end,
                        // the high end is pushed to val+2, capped at 100.
                        if (val + 2 >= gauge.getHighValue()) {
                            gauge.setHighValue(Math.min(100, val + 2));
                        }
                        // A reading at the top of the range would collapse the band, so low is
                        // placed at 95 instead, leaving 5 points visible.
                        if (val >= 100) {
                            val = 95;
                        }
                        gauge.setLowValue(Math.max(0, val));
                    }
                }
            } else {
                // Mirror of the branch above: the max temperature reading moves the high end and
                // pulls the low end down when they come within 2 points.
                if (itemGroup.getTitle().equals(getString(R.string.view_max_battery_temperature_key)) && !itemGroup.getNames()[0].equals("-9999")) {
                    ScLinearGauge gauge = rootView.findViewById(R.id.wlgBatteryTemp);
                    int reading = NumberUtils.parseInt(itemGroup.getNames()[0], 9999);
                    minBatteryTempValue = Math.min(reading, minBatteryTempValue);
                    int highest = Math.max(reading, maxBatteryTempValue);
                    maxBatteryTempValue = highest;
                    int minVal = minBatteryTempValue;
                    int maxVal = maxBatteryTempValue;
                    if (minVal < 9999 && maxVal > -9999) {
                        if ((maxVal - minVal) == 0) {
                            gauge.setLowValue(0);
                            gauge.setHighValue(100);
                        } else {
                            int val = Math.round((reading - minVal) / (float) (maxVal - minVal) * 100);
                            if (val - 2 <= gauge.getLowValue()) {
                                gauge.setLowValue(Math.max(0, val - 2));
                            }
                            // A reading at the bottom of the range sets high to 5 rather than 0,
                            // so the band never vanishes.
                            if (val <= 0) {
                                val = 5;
                            }
                            gauge.setHighValue(Math.max(0, val));
                        }
                    }
                } else {
                    // Cell voltages use the same low and high band logic on the cells gauge, but
                    // parse as floating point and compare against the sentinel text "-9999.0".
                    if (itemGroup.getTitle().equals(getString(R.string.view_max_cell_voltage_key)) && !itemGroup.getNames()[0].equals("-9999.0")) {
                        ScLinearGauge gauge = rootView.findViewById(R.id.wlgCellsVoltage);
                        double reading = NumberUtils.parseFloat(itemGroup.getNames()[0], 9999);
                        minCellVoltageValue = Math.min(reading, minCellVoltageValue);
                        double highest = Math.max(reading, maxCellVoltageValue);
                        maxCellVoltageValue = highest;
                        double minVal = minCellVoltageValue;
                        double maxVal = maxCellVoltageValue;
                        if (minVal < 9999 && maxVal > -9999) {
                            if ((maxVal - minVal) == 0) {
                                gauge.setLowValue(0);
                                gauge.setHighValue(100);
                            } else {
                                // The ratio is rounded to a whole percent: min 3.60, max 3.70 and
                                // reading 3.65 give 50.
                                float val = Math.round((reading - minVal) / (maxVal - minVal) * 100);
                                if (val - 2 <= gauge.getLowValue()) {
                                    // The low end is placed 2 points below the high position, but
                                    // never below 0.
                                    gauge.setLowValue(Math.max(0, ((int) val) - 2));
                                }
                                if (val <= 0) {
                                    val = 5;
                                }
                                gauge.setHighValue(Math.min(100, (int) val));
                            }
                        }
                    } else {
                        // Low end of the cells band. For min 3.60, max 3.70 and reading 3.70, val
                        // is 100: high becomes min(100, 102) = 100 and low is placed at 95.
                        if (itemGroup.getTitle().equals(getString(R.string.view_min_cell_voltage_key)) && !itemGroup.getNames()[0].equals("-9999.0")) {
                            ScLinearGauge gauge = rootView.findViewById(R.id.wlgCellsVoltage);
                            double reading = NumberUtils.parseFloat(itemGroup.getNames()[0], 9999);
                            minCellVoltageValue = Math.min(reading, minCellVoltageValue);
                            double highest = Math.max(reading, maxCellVoltageValue);
                            maxCellVoltageValue = highest;
                            double minVal = minCellVoltageValue;
                            double maxVal = maxCellVoltageValue;
                            if (minVal < 9999 && maxVal > -9999) {
                                if ((maxVal - minVal) == 0) {
                                    gauge.setLowValue(0);
                                    gauge.setHighValue(100);
                                } else {
                                    float val = Math.round((reading - minVal) / (maxVal - minVal) * 100);
                                    if (val + 2 >= gauge.getHighValue()) {
                                        gauge.setHighValue(Math.min(100, ((int) val) + 2));
                                    }
                                    if (val >= 100) {
                                        val = 95;
                                    }
                                    gauge.setLowValue(Math.max(0, (int) val));

                                }
                            }
                        } else {
                            // Arc gauges show the reading against a fixed floor of 25 tenths of a
                            // volt and an upper end from the larger of the average and target
                            // maxima.
                            if (itemGroup.getTitle().equals(getString(R.string.view_cell_avg_voltage_key)) && !itemGroup.getNames()[0].equals("-9999")) {
                                ScArcGauge gauge = rootView.findViewById(R.id.wagCellAvgVoltage);
                                maxCellAvgVoltageValue = Math.max(NumberUtils.parseDouble(itemGroup.getNames()[0], -9999), maxCellAvgVoltageValue);
                                // Values are scaled to tenths and truncated by the int cast. A
                                // reading of 3.67 becomes 36 and, if it is the largest seen, also
                                // the upper end.
                                gauge.setHighValue((int) (NumberUtils.parseDouble(itemGroup.getNames()[0], 0) * 10), 25, (int) Math.max(maxCellAvgVoltageValue * 10, maxTargetCellVoltageValue * 10));
                            } else {
                                if (itemGroup.getTitle().equals(getString(R.string.view_target_cell_voltage_key)) && !itemGroup.getNames()[0].equals("-9999")) {
                                    ScArcGauge gauge = rootView.findViewById(R.id.wagCellTargetVoltage);
                                    maxTargetCellVoltageValue = Math.max(NumberUtils.parseDouble(itemGroup.getNames()[0], -9999), maxTargetCellVoltageValue);
                                    // The target gauge uses the same scale as the average gauge,
                                    // so both share one upper bound that grows with either
                                    // maximum.
                                    gauge.setHighValue((int) (NumberUtils.parseDouble(itemGroup.getNames()[0], 0) * 10), 25, (int) Math.max(maxCellAvgVoltageValue * 10, maxTargetCellVoltageValue * 10));
                                } else {
                                    if (itemGroup.getTitle().equals(getString(R.string.view_cell_max_dif_volt_key)) && !itemGroup.getNames()[0].equals("-9999")) {
                                        ScArcGauge gauge = rootView.findViewById(R.id.wagCellMaxDiffVoltage);
                                        maxCellDiffVoltageValue = Math.max(NumberUtils.parseDouble(itemGroup.getNames()[0], -9999), maxCellDiffVoltageValue);
                                        // Difference voltages are scaled to thousandths from a
                                        // floor of 0. A 0.012 V reading shows as 12, against the
                                        // largest difference seen.
                                        gauge.setHighValue((int) (NumberUtils.parseDouble(itemGroup.getNames()[0], 0) * 1000), 0, (int) (maxCellDiffVoltageValue * 1000));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Subscribe
    public void onEvent(NameParts nameParts) {
        // The first part names the value key and the last part the unit item to select. The change
        // applies only when a text view with that tag and a matching ValueDisplay both exist.
        View view = rootView.findViewWithTag(nameParts.getFirst());
        if (view != null && view instanceof TextView && widgetsByKey.containsKey(nameParts.getFirst())) {
            widgetsByKey.get(nameParts.getFirst()).selectItem(nameParts.getLast());
            // All sticky NameParts events are removed once one has been applied, so a unit change
            // is consumed after one successful use.
            EventBus.getDefault().removeStickyEvent(NameParts.class);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the fragment is both visible and resumed, because events are
        // subscribed only between onResume and onPause.
        if (isVisibleToUser && isResumed()) {
            updateWidgets();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before the pause ends stops handlers from touching views while the
        // fragment is not resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration follows super.onResume, so handlers start only after the view exists and
        // rootView is set.
        EventBus.getDefault().register(this);
        updateWidgets();
    }

    /**
     * Collects descendants depth-first, each child before its own children, excluding v itself. A
     * view that is not a ViewGroup yields an empty list.
     */
    public List<View> getAllChildren(View v) {
        List<View> result = new ArrayList<View>();
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                result.add(child);
                result.addAll(getAllChildren(child));
            }
        }

        return result;
    }
}
