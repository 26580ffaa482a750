/*
 * Lists the stored trip records of one vehicle, or of every vehicle when the VIN argument is
 * empty, as one row per group. It shows a detail dialog for a tapped row and applies edits to
 * cost, note and grouping, as well as deletions. onCreateView loads the rows through loadTrips,
 * which builds one SQL aggregate per stored column and groups by groupBy(), and hands the list to
 * a TripListAdapter. The trips list is shared state: showTripDetail and onEvent index into it by
 * list position, and every successful edit reloads it and swaps it into the adapter. Edits arrive
 * as LabeledRange events on EventBus, which reach this fragment only between onResume and onPause.
 */
package ev.watchdog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.vehicle.codes.UnitConversion;
import app.net.model.LabeledRange;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.util.TimeUtils;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;
import ev.watchdog.R;
import ev.watchdog.widget.ToastHelper;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment whose rows come from grouped SQL aggregates. groupBy() is its one extension point: any
 * override that returns something other than ID_GRP makes this a period page. That changes the
 * GROUP BY clause, how the battery charge is summed through firstTrip, and whether the list
 * registers a context menu.
 */
public class TripListFragment extends Fragment {
    private static final String TAG = TripListFragment.class.getName();
    private DebugLogger logger;
    protected SharedPreferences preferences;
    /**
     * Set in onAttach and used as the Context for the inflater's dialog view, the preferences, the
     * trip store, the tooltips and the alert dialog, so it must be non-null before onCreateView
     * runs.
     */
    protected Activity activity;
    protected View rootView;
    /**
     * Assigned from TripLogStore.getInstance in onCreateView. loadTrips and every edit in onEvent
     * read through it, so neither may run before the view has been created.
     */
    protected TripLogStore tripDatabase = null;
    /**
     * Built in onCreateView from the first loaded list. onEvent later reaches the same adapter
     * through the ListView rather than through this field, and passes it each reloaded list.
     */
    protected TripListAdapter tripAdapter = null;
    /**
     * Read from the "VIN" argument. An empty string removes the VIN condition from loadTrips and
     * from each edit query in onEvent. A null value would throw in their equals calls.
     */
    protected String vin;
    /**
     * Rows as last loaded. ListView positions and LabeledRange indices both refer to this list, so
     * it must be replaced together with the adapter's data, as onEvent does after a successful
     * edit.
     */
    protected List<VehicleData> trips;

    public TripListFragment() {
        logger = DebugLogger.getInstance();
    }

    /**
     * Returns a fragment without arguments. The caller must still set a Bundle holding "VIN"
     * before the view is created, because onCreateView reads getArguments() with no null check.
     */
    public static TripListFragment newInstance() {
        return new TripListFragment();
    }

    /**
     * Builds a SELECT list with one aggregate per entry of TripLogStore.COLUMN_NAMES and reads one
     * row per group. Branch order matters: named columns are tested before the prefix rules that
     * would also match them. That is why AVG_SPEED gets the distance weighting instead of a plain
     * AVG, and why TOT_BATTERY_CHARGE and the recharge totals are not plain SUMs.
     */
    private List<VehicleData> loadTrips() {
        // Has the same length and order as COLUMN_NAMES, so the expression at position i
        // aggregates stored column i.
        String[] selectColumns = new String[TripLogStore.COLUMN_NAMES.length];

        for (int i = 0; i < TripLogStore.COLUMN_NAMES.length; i++) {
            String column = TripLogStore.COLUMN_NAMES[i];
            String aggregatedColumn;

            // A group's end date is its earliest start plus the summed trip durations, not its
            // latest end, so the pauses between trips are left out. Example: trips from 100 to 130
            // and from 200 to 220 give 100 + 30 + 20 = 150.
            if (column.equals("END_DATE")) {
                aggregatedColumn = "MIN(START_DATE)"
                        + "+SUM(END_DATE"
                        + "-START_DATE)";
            } else if (column.equals("END_ODOMETER")) {
                // The odometer uses the same construction: the lowest start reading plus the
                // summed trip distances. Example: 1000 to 1012 and 1050 to 1058 give 1000 + 12 + 8
                // = 1020. Those summed distances are also the weights of the averages below.
                aggregatedColumn = "MIN(START_ODOMETER)"
                        + "+SUM(END_ODOMETER"
                        + "-START_ODOMETER)";
            } else if (column.equals("AVG_SPEED")
                    || column.equals("AVG_MOTOR_REGEN_BRAKE")
                    || column.equals("AVG_MOTOR_RATIO")
                    || column.equals("AVG_WHEEL_RATIO")) {
                // distance-weighted average over the grouped trips
                aggregatedColumn = "CASE WHEN SUM(END_ODOMETER-START_ODOMETER) = 0 THEN 0 ELSE "
                        + "SUM((END_ODOMETER-START_ODOMETER)*" + column + ")"
                        + "/SUM(END_ODOMETER-START_ODOMETER) END";
            } else if (column.startsWith("AVG_") || column.startsWith("PCT_")) {
                // Other AVG_ and PCT_ columns take an unweighted mean, so a short trip counts as
                // much as a long one. The weighted form above turns 10 km at 40 and 30 km at 80
                // into (400 + 2400) / 40 = 70 rather than 60. Its CASE yields 0 for a group with
                // no distance instead of dividing by zero.
                aggregatedColumn = "AVG(" + column + ")";
            } else if (column.equals("TOT_BATTERY_CHARGE")) {
                // The row's first trip (firstTrip) contributes its stored value; every other row of
                // the group contributes recharged + regenerated - consumed Ah instead.
                aggregatedColumn = "SUM( CASE WHEN " + firstTrip() + " THEN " + column + " "
                        + "ELSE TOT_RECHARGED_AH+TOT_REGENERATED_AH-TOT_CONSUMED_AH END)";
            } else if (column.equals("TOT_RECHARGED_AH")
                    || column.equals("TOT_RECHARGED_KWH")) {
                // Recharge totals come only from the row whose ID equals its ID_GRP, on period
                // pages as well; every other row adds 0. Example: a group holding 5, 3 and 2,
                // where the row with ID = ID_GRP holds 5, sums to 5, not 10.
                aggregatedColumn = "SUM( CASE WHEN ID = ID_GRP THEN " + column + " ELSE 0 END)";
            } else if (column.startsWith("TOT_") || column.startsWith("TIME_")) {
                // The remaining TOT_ and TIME_ columns simply add up over the group.
                aggregatedColumn = "SUM(" + column + ")";
            } else if (column.startsWith("START_") || column.startsWith("MIN_") || column.equals("MAX_MOTOR_REGEN_BRAKE")) {
                // START_ and MIN_ columns, and MAX_MOTOR_REGEN_BRAKE despite its prefix, take the
                // smallest value of the group.
                aggregatedColumn = "MIN(" + column + ")";
            } else {
                // Any other column, including the other MAX_ columns, takes the largest value of
                // the group.
                aggregatedColumn = "MAX(" + column + ")";
            }

            // The alias keeps the stored column name, so each aggregated result column carries the
            // same name as the column it came from.
            selectColumns[i] = aggregatedColumn + " as " + column;
        }

        String whereClause = "";

        // sqlEscapeString wraps the VIN in single quotes and doubles any quote inside it, so the
        // value stays one string literal in the clause.
        if (!vin.equals("")) {
            whereClause = ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(this.vin);
        }

        // Grouping on ID_GRP is what collapses merged trips; an ungrouped query would return one
        // row per stored trip. A period page's row is one car's period.
        return tripDatabase.readRecords(selectColumns, whereClause,
                isPeriodPage() ? groupBy() + ", " + ObdParameter.VIN.name() : groupBy(), null, null, null);
    }

    /**
     * The grouping of the rows: one per trip group here; the Day, Week, Month and Year pages
     * group by a period of START_DATE instead, in a row for each car.
     */
    protected String groupBy() {
        return "ID_GRP";
    }

    /** A period page shows sums, not trips: it offers no trip edits. */
    private boolean isPeriodPage() {
        // The test compares against the exact text ID_GRP. An override returning the same column
        // with other case or spacing would therefore count as a period page.
        return !groupBy().equals("ID_GRP");
    }

    /**
     * Picks the trip whose stored charge a row starts from: the one whose ID equals ID_GRP here;
     * on a period page the car's first trip of the period, so a period adds up as a merged group.
     */
    private String firstTrip() {
        if (!isPeriodPage()) {
            return "ID = ID_GRP";
        }
        // The correlated subquery aliases the table as period. In the second copy of groupBy(),
        // START_DATE is rewritten to evwd_trip_logs.START_DATE so that it reads the outer row,
        // while the unqualified copy reads the subquery's row. Example: a grouping f(START_DATE)
        // yields ID = (SELECT MIN(ID) FROM evwd_trip_logs AS period WHERE VIN = evwd_trip_logs.VIN
        // AND f(START_DATE) = f(evwd_trip_logs.START_DATE)).
        return "ID = (SELECT MIN(ID) FROM evwd_trip_logs AS period WHERE VIN = evwd_trip_logs.VIN AND "
                + groupBy() + " = " + groupBy().replace("START_DATE", "evwd_trip_logs.START_DATE") + ")";
    }

    /**
     * Gives each explanation row of the detail layout a click listener that shows a tooltip above
     * an anchor inside the clicked row. Every id looked up here must exist in the inflated view: a
     * missing one makes findViewById return null and the setOnClickListener call throw. The
     * tooltips are built on the activity field, so onAttach must have run first.
     */
    protected void attachTooltips(View dialog) {
        LinearLayout llyAboutTripDuration = dialog.findViewById(R.id.llyAboutTripDuration);
        LinearLayout llyAboutDistanceTraveled = dialog.findViewById(R.id.llyAboutTripDistanceTraveled);
        LinearLayout llyAboutTripSpeedStats = dialog.findViewById(R.id.llyAboutTripSpeedStats);
        LinearLayout llyAboutTripElevationStats = dialog.findViewById(R.id.llyAboutTripElevationStats);
        LinearLayout llyAboutTripEcoScore = dialog.findViewById(R.id.llyAboutTripEcoScore);
        LinearLayout llyAboutTripMeteoSeason = dialog.findViewById(R.id.llyAboutTripMeteoSeason);
        LinearLayout llyAboutTripDataResolution = dialog.findViewById(R.id.llyAboutTripDataResolution);
        LinearLayout llyAboutTripGlidePercent = dialog.findViewById(R.id.llyAboutTripGlidePercent);
        LinearLayout llyAboutTripERegeneratedPercent = dialog.findViewById(R.id.llyAboutTripERegeneratedPercent);
        LinearLayout llyAboutTripStoppedPercent = dialog.findViewById(R.id.llyAboutTripStoppedPercent);
        LinearLayout llyAboutTripStartEndSoC = dialog.findViewById(R.id.llyAboutTripStartEndSoC);
        LinearLayout llyAboutTripMaxInOutPower = dialog.findViewById(R.id.llyAboutTripMaxInOutPower);
        LinearLayout llyAboutTripMaxObsInOutPower = dialog.findViewById(R.id.llyAboutTripMaxObsInOutPower);
        LinearLayout llyAboutTripBatteryVoltage = dialog.findViewById(R.id.llyAboutTripBatteryVoltage);
        LinearLayout llyAboutTripCellsVoltage = dialog.findViewById(R.id.llyAboutTripCellsVoltage);
        LinearLayout llyAboutTripCellsVoltageMaxDiff = dialog.findViewById(R.id.llyAboutTripCellsVoltageMaxDiff);
        LinearLayout llyAboutTripBatteryInletTemperature = dialog.findViewById(R.id.llyAboutTripBatteryInletTemperature);
        LinearLayout llyAboutTripBatteryCoolantTemperature = dialog.findViewById(R.id.llyAboutTripBatteryCoolantTemperature);
        LinearLayout llyAboutTripBatteryTemperature = dialog.findViewById(R.id.llyAboutTripBatteryTemperature);
        LinearLayout llyAboutTripMaxFanPWMOut = dialog.findViewById(R.id.llyAboutTripMaxFanPWMOut);
        LinearLayout llyAboutTripBatteryRecharged = dialog.findViewById(R.id.llyAboutTripBatteryRecharged);
        LinearLayout llyAboutTripBatteryConsumed = dialog.findViewById(R.id.llyAboutTripBatteryConsumed);
        LinearLayout llyAboutTripBatteryRegenerated = dialog.findViewById(R.id.llyAboutTripBatteryRegenerated);
        LinearLayout llyAboutTripAverageConsumption = dialog.findViewById(R.id.llyAboutTripAverageConsumption);
        LinearLayout llyAboutTripAverageConsumptionNoCharge = dialog.findViewById(R.id.llyAboutTripAverageConsumptionNoCharge);
        LinearLayout llyAboutTripCost = dialog.findViewById(R.id.llyAboutTripCost);
        LinearLayout llyAboutTripMotorTemperature = dialog.findViewById(R.id.llyAboutTripMotorTemperature);
        LinearLayout llyAboutTripMaxMotorRegenBrake = dialog.findViewById(R.id.llyAboutTripMaxMotorRegenBrake);
        LinearLayout llyAboutTripMaxFrontMotorPower = dialog.findViewById(R.id.llyAboutTripMaxFrontMotorPower);

        llyAboutTripDuration.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A new builder runs on every click and no reference to the shown tooltip is kept,
                // so each click produces a new tooltip. This applies to every listener below.
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripDuration))
                        .text(getString(R.string.tooltip_duration))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutDistanceTraveled.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripDistanceTraveled))
                        .text(getString(R.string.tooltip_distance_traveled))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripSpeedStats.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripSpeedStats))
                        .text(getString(R.string.tooltip_average_max_speed))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripEcoScore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripEcoScore))
                        .text(getString(R.string.tooltip_eco_score))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMeteoSeason.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMeteoSeason))
                        .text(getString(R.string.tooltip_meteo_season))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripDataResolution.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripDataResolution))
                        .text(getString(R.string.tooltip_data_resolution))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripElevationStats.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripElevationStats))
                        .text(getString(R.string.tooltip_ascent_descent_elevation))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripGlidePercent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripGlidePercent))
                        .text(getString(R.string.tooltip_glide_time))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripERegeneratedPercent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripERegeneratedPercent))
                        .text(getString(R.string.tooltip_regenerated_time))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripStoppedPercent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripStoppedPercent))
                        .text(getString(R.string.tooltip_stopped_time))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripStartEndSoC.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Unlike the other rows, this one anchors its tooltip on a text view,
                // tvwAboutTripStartEndSoC, rather than on an icon.
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.tvwAboutTripStartEndSoC))
                        .text(getString(R.string.tooltip_soc_at_start_end))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxInOutPower.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxInOutPower))
                        .text(getString(R.string.tooltip_battery_max_in_out_power))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxObsInOutPower.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxObsInOutPower))
                        .text(getString(R.string.tooltip_battery_max_obs_in_out_power))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryVoltage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryVoltage))
                        .text(getString(R.string.tooltip_min_max_battery_voltage))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripCellsVoltage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripCellsVoltage))
                        .text(getString(R.string.tooltip_min_max_cells_voltage))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripCellsVoltageMaxDiff.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxCellsVoltageDiff))
                        .text(getString(R.string.tooltip_max_cells_voltage_diff))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryInletTemperature.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryInletTemperature))
                        .text(getString(R.string.tooltip_min_max_battery_inlet_temperature))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryCoolantTemperature.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryCoolantTemperature))
                        .text(getString(R.string.tooltip_min_max_battery_coolant_temperature))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryTemperature.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryTemperature))
                        .text(getString(R.string.tooltip_min_max_battery_temperature))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryRecharged.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryRecharged))
                        .text(getString(R.string.tooltip_recharged))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryConsumed.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryConsumed))
                        .text(getString(R.string.tooltip_consumed))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxFanPWMOut.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxFanPWMOut))
                        .text(getString(R.string.tooltip_max_cooling_fan_pwm_output_power))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripBatteryRegenerated.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripBatteryRegenerated))
                        .text(getString(R.string.tooltip_regenerated))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripAverageConsumption.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripAverageConsumption))
                        .text(getString(R.string.tooltip_average_electric_consumption))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripAverageConsumptionNoCharge.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripAverageConsumptionNoCharge))
                        .text(getString(R.string.tooltip_average_electric_consumption_no_charge))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripCost.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripCost))
                        .text(getString(R.string.tooltip_cost))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxMotorRegenBrake.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxMotorRegenBrake))
                        .text(getString(R.string.tooltip_motor_regen_brake))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMotorTemperature.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMotorTemperature))
                        .text(getString(R.string.tooltip_min_max_motor_temperature))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxMotorRegenBrake.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxMotorRegenBrake))
                        .text(getString(R.string.tooltip_motor_regen_brake))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });

        llyAboutTripMaxFrontMotorPower.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new SimpleTooltip.Builder(activity)
                        .anchorView(v.findViewById(R.id.ivwAboutTripMaxFrontMotorPower))
                        .text(getString(R.string.tooltip_front_torque_motor))
                        .contentView(R.layout.simpletooltip_custom, R.id.simpletooltip_text)
                        .gravity(Gravity.TOP).build().show();
            }
        });
    }

    /**
     * Fills dialog_trip_detail from the row at index and shows it in an AlertDialog. Each figure
     * is scaled to the chosen unit system, rounded with NumberUtils.round and written as text. A
     * figure that fails its range check shows the dash string instead. index must be a valid
     * position in trips; ListView positions are, because the adapter was given the same list.
     */
    protected void showTripDetail(int index) {
        VehicleData tripData = trips.get(index);
        // The view is inflated with no parent; it gets one when the AlertDialog built at the end
        // shows it.
        View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_trip_detail, null, false);
        attachTooltips(dialog);

        TextView startDateTextView = dialog.findViewById(R.id.tvwAboutTripStartDate);
        TextView startHourTextView = dialog.findViewById(R.id.tvwAboutTripStartHour);
        TextView tvwAboutTripDuration = dialog.findViewById(R.id.tvwAboutTripDuration);
        TextView tvwAboutTripDistanceTraveled = dialog.findViewById(R.id.tvwAboutTripDistanceTraveled);
        TextView tvwAboutTripSpeedStats = dialog.findViewById(R.id.tvwAboutTripSpeedStats);
        TextView tvwAboutTripElevationStats = dialog.findViewById(R.id.tvwAboutTripElevationStats);
        TextView tvwAboutTripEcoScore = dialog.findViewById(R.id.tvwAboutTripEcoScore);
        TextView tvwAboutTripWeatherSeason = dialog.findViewById(R.id.tvwAboutTripWeatherSeason);
        TextView tvwAboutTripDataResolution = dialog.findViewById(R.id.tvwAboutTripDataResolution);
        TextView tvwAboutTripGlidePercent = dialog.findViewById(R.id.tvwAboutTripGlidePercent);
        TextView tvwAboutTripERegeneratedPercent = dialog.findViewById(R.id.tvwAboutTripERegeneratedPercent);
        TextView tvwAboutTripStoppedPercent = dialog.findViewById(R.id.tvwAboutTripStoppedPercent);
        TextView tvwAboutTripStartEndSoC = dialog.findViewById(R.id.tvwAboutTripStartEndSoC);
        TextView tvwAboutTripMaxInOutPower = dialog.findViewById(R.id.tvwAboutTripMaxInOutPower);
        TextView tvwAboutTripMaxObsInOutPower = dialog.findViewById(R.id.tvwAboutTripMaxObsInOutPower);
        TextView tvwAboutTripBatteryVoltage = dialog.findViewById(R.id.tvwAboutTripBatteryVoltage);
        TextView tvwAboutTripCellsVoltage = dialog.findViewById(R.id.tvwAboutTripCellsVoltage);
        TextView tvwAboutTripMaxCellsVoltageDiff = dialog.findViewById(R.id.tvwAboutTripMaxCellsVoltageDiff);
        TextView tvwAboutTripBatteryTemperature = dialog.findViewById(R.id.tvwAboutTripBatteryTemperature);
        TextView tvwAboutTripBatteryInletTemperature = dialog.findViewById(R.id.tvwAboutTripBatteryInletTemperature);
        TextView tvwAboutTripBatteryCoolantTemperature = dialog.findViewById(R.id.tvwAboutTripBatteryCoolantTemperature);
        TextView tvwAboutTripBatteryRecharged = dialog.findViewById(R.id.tvwAboutTripBatteryRecharged);
        TextView tvwAboutTripBatteryConsumed = dialog.findViewById(R.id.tvwAboutTripBatteryConsumed);
        TextView tvwAboutTripBatteryRegenerated = dialog.findViewById(R.id.tvwAboutTripBatteryRegenerated);
        TextView tvwAboutTripMaxFanPWMOutPower = dialog.findViewById(R.id.tvwAboutTripMaxFanPWMOut);
        TextView tvwAboutTripAverageConsumption = dialog.findViewById(R.id.tvwAboutTripAverageConsumption);
        TextView tvwAboutTripAverageConsumptionNoCharge = dialog.findViewById(R.id.tvwAboutTripAverageConsumptionNoCharge);
        TextView tvwAboutTripCost = dialog.findViewById(R.id.tvwAboutTripCost);
        TextView tvwAboutTripMotorTemperature = dialog.findViewById(R.id.tvwAboutTripMotorTemperature);
        TextView tvwAboutTripMaxMotorRegenBrake = dialog.findViewById(R.id.tvwAboutTripMaxMotorRegenBrake);
        TextView tvwAboutTripMaxFrontMotorPower = dialog.findViewById(R.id.tvwAboutTripMaxFrontMotorPower);

        // Any value other than 0 selects miles, feet, Fahrenheit and lbf.ft below; 0 keeps the
        // metric units.
        int unitSystem = ConfigActivity.getUnitSystem();
        VehicleModel vehicleModel = tripData.getBatteryType();

        // Exactly one listed model keeps the coolant and motor temperature rows and loses the
        // inlet row. Every other model, including any model not listed, loses the coolant and
        // motor rows and keeps the inlet row.
        switch (vehicleModel) {
            case MG_ZS_EV_44_5KWH:
                tvwAboutTripBatteryInletTemperature.setVisibility(View.GONE);
                dialog.findViewById(R.id.ivwAboutTripBatteryInletTemperature).setVisibility(View.GONE);
                break;
            default:
                tvwAboutTripBatteryCoolantTemperature.setVisibility(View.GONE);
                dialog.findViewById(R.id.ivwAboutTripBatteryCoolantTemperature).setVisibility(View.GONE);
                tvwAboutTripMotorTemperature.setVisibility(View.GONE);
                dialog.findViewById(R.id.ivwAboutTripMotorTemperature).setVisibility(View.GONE);
        }

        // Exactly one of the two power rows stays visible. Models for which supportsRapidCharge
        // returns true keep the row with the bracketed pair; the others keep the observed-only
        // row.
        if (VehicleSpecs.supportsRapidCharge(vehicleModel)) {
            tvwAboutTripMaxObsInOutPower.setVisibility(View.GONE);
            dialog.findViewById(R.id.ivwAboutTripMaxObsInOutPower).setVisibility(View.GONE);
        } else {
            tvwAboutTripMaxInOutPower.setVisibility(View.GONE);
            dialog.findViewById(R.id.ivwAboutTripMaxInOutPower).setVisibility(View.GONE);
        }

        // The text is split on spaces and its first two parts are taken as date and hour.
        // formatDateTime must therefore return a space between them: with none, date[1] throws
        // ArrayIndexOutOfBoundsException, and any further space cuts the hour short.
        String dateLocal = TimeUtils.formatDateTime(tripData.getStartDate().getTime());
        String[] date = dateLocal.split(" ");
        startDateTextView.setText(date[0]);
        startHourTextView.setText(date[1]);

        tvwAboutTripDuration.setText(tripData.getElapsedTimeText());

        // The multipliers stay 1 for metric, so the same expressions below serve both unit
        // systems.
        float multiplierKmToMiles = 1f;
        float multiplierMeterToFeet = 1f;
        float multiplierNewtonMeterToPoundForceFoot = 1f;
        String distanceUnit;
        String speedUnit;
        String altitudeUnit;
        String temperatureUnit;
        String torqueUnit;

        // Temperatures do not use a multiplier here, because Fahrenheit needs an offset; they are
        // converted inline where each one is written.
        if (unitSystem != 0) {
            multiplierKmToMiles = (float) UnitConversion.KILOMETER_TO_MILE.getFactor();
            multiplierMeterToFeet = (float) UnitConversion.METER_TO_FEET.getFactor();
            multiplierNewtonMeterToPoundForceFoot = (float) UnitConversion.NEWTONMETER_TO_POUNDFORCEFOOT.getFactor();
            distanceUnit = "mi";
            speedUnit = "mph";
            altitudeUnit = "ft";
            temperatureUnit = "\u00B0F";
            torqueUnit = "lbf.ft";
        } else {
            distanceUnit = "km";
            speedUnit = "km/h";
            altitudeUnit = "m";
            temperatureUnit = "\u00B0C";
            torqueUnit = "Nm";
        }

        // This value indexes consumptionUnits for the label and selects the conversion in the
        // switches below, so it must lie within the bounds of that array.
        int consumptionUnit = ConfigActivity.getConsumptionUnit();
        String[] consumptionUnits = activity.getResources().getStringArray(R.array.pref_other_preferred_consumption_units_items);

        // textDash stands in for any figure that fails its range check. textArrow separates the
        // start and end state of charge.
        String textDash = getString(R.string.text_dash);
        String textArrow = getString(R.string.text_arrow_right);
        float distance;
        float distanceEstimated;
        float averageSpeed;
        int maxSpeed;
        int altitudeGain;
        int altitudeLoss;
        int altitudeDelta;
        float score;
        int season;
        String[] seasons;
        String seasonText;
        float driveTimeReported;
        float accumulatedTime;
        float driveTimeShare;
        float driveDistanceShare;
        float regenTimeShare;
        float regenDistanceShare;
        float driveTimeStationary;
        float socStart;
        float socEnd;
        float energyEnd;
        float minVoltage, maxVoltage;
        float minCellVoltage, maxCellVoltage, maxCellsVoltageDiff;
        int minInletTemp, maxInletTemp;
        int minCoolantTemp, maxCoolantTemp;
        int minTemp, maxTemp, averageTemp;
        float dischargeAh;
        float rechargeAh;
        float rechargeKwh;
        float maxObservedInPower, maxObservedOutPower;
        int maxInPower, maxOutPower;
        int maxFanPwm;
        float avgElectricConsumption;
        float avgElectricConsumptionNoCharge;
        float energyDrive;
        float regenKwh, regenAh, regenPercent;
        float minPowerAverage, minPower;
        int rangeMaxFront;
        float roundedAvgElectricConsumption = 0f;
        String cost = "";
        float roundedCost;
        double converted;

        // The reported distance comes first and the getOdometer value follows in parentheses, both
        // rounded to one decimal. Only the first is checked, so a negative distance hides both
        // behind one dash.
        distance = NumberUtils.round(tripData.getDistance() * multiplierKmToMiles, 1);
        distanceEstimated = NumberUtils.round(tripData.getOdometer() * multiplierKmToMiles, 1);
        tvwAboutTripDistanceTraveled.setText((distance >= 0 ? String.valueOf(distance) + " ( " + distanceEstimated + " ) " : textDash) + " " + distanceUnit);

        // The average speed keeps one decimal and the maximum is rounded to a whole number. Each
        // shows a dash on its own when negative.
        averageSpeed = NumberUtils.round(tripData.getAverageSpeed() * multiplierKmToMiles, 1);
        maxSpeed = Math.round(tripData.getMaxSpeedRecorded() * multiplierKmToMiles);
        tvwAboutTripSpeedStats.setText((averageSpeed >= 0 ? String.valueOf(averageSpeed) : textDash) + " / " + (maxSpeed >= 0 ? String.valueOf(maxSpeed) : textDash) + " " + speedUnit);

        altitudeGain = Math.round(tripData.getAltitudeGain() * multiplierMeterToFeet);
        altitudeLoss = Math.round(tripData.getAltitudeLoss() * multiplierMeterToFeet);
        // The delta is the span between the highest and lowest altitude, not gain minus loss.
        // Example: a maximum of 420 m and a minimum of 380 m give 40 m, whatever the gain and loss
        // were.
        altitudeDelta = Math.round((tripData.getMaxAltitude() - tripData.getMinAltitude()) * multiplierMeterToFeet);
        tvwAboutTripElevationStats.setText(
                "\u2191 " + (altitudeGain >= 0 ? String.valueOf(altitudeGain) : textDash) + " \u2193 " + (altitudeLoss >= 0 ? String.valueOf(altitudeLoss) : textDash) + " \u0394 " + (altitudeDelta >= 0 ? String.valueOf(altitudeDelta) : textDash) + " " + altitudeUnit
        );

        // A negative score shows a dash; otherwise the score is rounded to one decimal and
        // followed by the fixed text " of 5".
        score = NumberUtils.round(tripData.getScore(), 1);
        tvwAboutTripEcoScore.setText((score >= 0 ? String.valueOf(score) : textDash) + " of 5");

        seasons = getResources().getStringArray(R.array.list_weather_seasons);
        season = tripData.getSeason();

        // A negative season, or any coordinate bound equal to -9999, shows a dash. Otherwise the
        // season indexes list_weather_seasons, so it must be below that array's length.
        if ((season < 0) || (tripData.getMinLatitude() == -9999.0F) || (tripData.getMaxLongitude() == -9999.0F) || (tripData.getMaxLatitude() == -9999.0F) || (tripData.getMinLongitude() == -9999.0F)) {
            seasonText = textDash;
        } else {
            seasonText = seasons[season];
        }

        tvwAboutTripWeatherSeason.setText(seasonText);

        // The rate stays 0 when no elapsed time is recorded, and the display below turns 0 into a
        // dash.
        driveTimeReported = 0;
        // The rate is the OBD command count over elapsed seconds; dividing getElapsedTime by 1000
        // means it is in milliseconds. Example: 1800 commands in 600000 ms give 1800 / 600 = 3.0.
        accumulatedTime = tripData.getObdCommands();

        if (tripData.getElapsedTime() > 0) {
            driveTimeReported = NumberUtils.round(accumulatedTime / (tripData.getElapsedTime() / 1000f), 1);
        }

        // The bracketed share is errors over commands, in percent. Example: 90 errors out of 1800
        // commands give 5.0.
        if (tripData.getElapsedTime() > 0) {
            driveTimeShare = NumberUtils.round((float) tripData.getObdErrors() / tripData.getObdCommands() * 100f, 1);
        } else {
            driveTimeShare = 0.0F;
        }

        // Without a positive rate the whole field becomes one dash, and the bracketed share is
        // left out.
        tvwAboutTripDataResolution.setText(
                driveTimeReported > 0 ? String.valueOf(driveTimeReported) + " [ " + (driveTimeShare >= 0 ? String.valueOf(driveTimeShare) + "% ]" : textDash) : textDash
        );

        // Values outside 0 to 100 show a dash; the % sign is appended in both cases.
        driveTimeStationary = tripData.getIdlePercent();
        tvwAboutTripStoppedPercent.setText(
                ((driveTimeStationary >= 0) && (driveTimeStationary <= 100) ? String.valueOf(driveTimeStationary) : textDash) + "%"
        );

        // driveTimeShare is reused for the glide time share. The share written above is already on
        // screen, so overwriting the variable here does not change it.
        driveTimeShare = tripData.getGlideTimeShare();
        driveDistanceShare = NumberUtils.round(tripData.getGlideDistance() * multiplierKmToMiles, 1);

        // the self-comparison is false only for NaN
        tvwAboutTripGlidePercent.setText(
                ((driveTimeShare <= driveTimeShare) && (driveTimeShare >= 0) ? String.valueOf(driveTimeShare) : textDash) + "% [ " + (driveDistanceShare > 0 ? String.valueOf(driveDistanceShare) : textDash) + distanceUnit + " ]"
        );

        // Same layout as the glide row: the time share in percent, then the distance in the chosen
        // unit, where a distance of 0 or less shows a dash.
        regenTimeShare = tripData.getRegenTimeShare();
        regenDistanceShare = NumberUtils.round(tripData.getRegenDistance() * multiplierKmToMiles, 1);

        tvwAboutTripERegeneratedPercent.setText(
                ((regenTimeShare <= regenTimeShare) && (regenTimeShare >= 0) ? String.valueOf(regenTimeShare) : textDash) + "% [ " + (regenDistanceShare > 0 ? String.valueOf(regenDistanceShare) : textDash) + distanceUnit + " ]"
        );

        // The start charge is rebuilt from the end charge by adding back the Ah driven and taking
        // out the Ah regenerated. Example: 80 Ah at the end, 12 Ah driven, 2 Ah regenerated and
        // 100 Ah usable give 90.0% at the start and 80.0% at the end.
        socStart = NumberUtils.round((tripData.getBatteryCharge() + tripData.getDriveAh() - tripData.getRegenAh()) / VehicleSpecs.getUsableCapacity(vehicleModel) * 100f, 1);

        socEnd = NumberUtils.round(tripData.getBatteryCharge() / VehicleSpecs.getUsableCapacity(vehicleModel) * 100f, 1);
        // Multiplying by the usable capacity undoes the earlier division, so this equals getBatteryCharge() *
        // getNominalVoltage() / 1000, apart from the rounding of socEnd.
        energyEnd = NumberUtils.round(socEnd / 100f * VehicleSpecs.getUsableCapacity(vehicleModel) * VehicleSpecs.getNominalVoltage(vehicleModel) / 1000, 1);

        // Both percentages must be non-negative for this row to show; otherwise a single dash
        // replaces start, end and energy. Example: 80.0% of 100 Ah at a nominal 350 V shows 28.0
        // kWh.
        tvwAboutTripStartEndSoC.setText(
                (socStart >= 0) && (socEnd >= 0) ? socStart + "% " + textArrow + " " + socEnd + "% [ " + energyEnd + " kWh ]" : textDash
        );

        // Pack voltages are shown unrounded as min : max V, each replaced by a dash on its own
        // when negative. The cell voltages below use the same layout.
        minVoltage = tripData.getMinBatteryVoltage();
        maxVoltage = tripData.getMaxVoltage();

        tvwAboutTripBatteryVoltage.setText(
                ((minVoltage >= 0) ? String.valueOf(minVoltage) : textDash) + " : " + ((maxVoltage >= 0) ? String.valueOf(maxVoltage) : textDash) + " V"
        );

        minCellVoltage = tripData.getMinCellVoltage();
        maxCellVoltage = tripData.getMaxCellVoltageValue();

        tvwAboutTripCellsVoltage.setText(
                ((minCellVoltage >= 0) ? String.valueOf(minCellVoltage) : textDash) + " : " + ((maxCellVoltage >= 0) ? String.valueOf(maxCellVoltage) : textDash) + " V"
        );

        // The spread is rounded to four decimals, finer than the other figures, because it is a
        // small difference between cell voltages.
        maxCellsVoltageDiff = NumberUtils.round(tripData.getMaxCellSpread(), 4);
        tvwAboutTripMaxCellsVoltageDiff.setText(((maxCellsVoltageDiff >= 0) ? String.valueOf(maxCellsVoltageDiff) : textDash) + " V");

        // Temperatures are ints, so the Fahrenheit conversion uses integer arithmetic and
        // truncates. Example: 21 gives 189 / 5 = 37, plus 32 = 69, where the exact value is 69.8.
        // Each value shows only when above -9999.
        minTemp = tripData.getMinBatteryTemp();
        averageTemp = tripData.getBatteryTempAverage();
        maxTemp = tripData.getMaxBatteryTemp();

        tvwAboutTripBatteryTemperature.setText(
                (minTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? minTemp * 9 / 5 + 32 : minTemp) : textDash) + " : " + (averageTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? averageTemp * 9 / 5 + 32 : averageTemp) : textDash) + " : " + (maxTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? maxTemp * 9 / 5 + 32 : maxTemp) : textDash) + " " + temperatureUnit
        );

        minInletTemp = tripData.getMinInletTemp();
        // averageTemp is reused in turn for the inlet, coolant and motor averages. Each row's text
        // is written before the variable is overwritten, so the order of these blocks must stay as
        // it is.
        averageTemp = tripData.getInletTempAverage();
        maxInletTemp = tripData.getMaxInletTemp();

        tvwAboutTripBatteryInletTemperature.setText(
                (minInletTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? minInletTemp * 9 / 5 + 32 : minInletTemp) : textDash) + " : " + (averageTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? averageTemp * 9 / 5 + 32 : averageTemp) : textDash) + " : " + (maxInletTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? maxInletTemp * 9 / 5 + 32 : maxInletTemp) : textDash) + " " + temperatureUnit
        );

        minCoolantTemp = tripData.getMinCoolantTemp();
        averageTemp = tripData.getCoolantTempAverage();
        maxCoolantTemp = tripData.getMaxCoolantTemp();

        tvwAboutTripBatteryCoolantTemperature.setText(
                (minCoolantTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? minCoolantTemp * 9 / 5 + 32 : minCoolantTemp) : textDash) + " : " + (averageTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? averageTemp * 9 / 5 + 32 : averageTemp) : textDash) + " : " + (maxCoolantTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? maxCoolantTemp * 9 / 5 + 32 : maxCoolantTemp) : textDash) + " " + temperatureUnit
        );

        // In-power figures are shown negated, so a stored -45.2 reads 45.2, while out-power
        // figures are shown as stored. The getMaxInPower and getMaxOutPower pair is rounded to
        // whole kW. Both rows are filled even though the rapid-charge check above has hidden one
        // of them.
        maxObservedInPower = tripData.getMaxObservedInPower();
        maxObservedOutPower = tripData.getMaxObservedOutPower();
        maxInPower = Math.round(tripData.getMaxInPower());
        maxOutPower = Math.round(tripData.getMaxOutPower());

        tvwAboutTripMaxInOutPower.setText(
                (maxObservedInPower > -9999 ? -maxObservedInPower : textDash)
                        + " : "
                        + ((maxObservedOutPower >= 0) ? maxObservedOutPower : textDash)
                        + " [ " + ((maxInPower > -9999) ? -maxInPower : textDash)
                        + " : " + ((maxOutPower >= 0) ? maxOutPower : textDash) + " ] kW"
        );

        // The observed-only row repeats the first pair of the row above, without the bracketed
        // pair.
        tvwAboutTripMaxObsInOutPower.setText(
                (maxObservedInPower > -9999 ? -maxObservedInPower : textDash)
                        + " : "
                        + ((maxObservedOutPower >= 0) ? maxObservedOutPower : textDash) + " kW"
        );

        maxFanPwm = tripData.getMaxFanPwm();
        tvwAboutTripMaxFanPWMOutPower.setText(
                ((maxFanPwm >= 0) ? maxFanPwm : textDash) + "%"
        );

        // A positive amount gets a leading +, so 12.3 shows as +12.3 kWh; 0 and negative amounts
        // show as they are. Each figure shows a dash when at or below -9999.
        rechargeKwh = NumberUtils.round(tripData.getRechargeEnergy(),1);
        rechargeAh = NumberUtils.round(tripData.getRechargeAh(),1);

        tvwAboutTripBatteryRecharged.setText(
                (rechargeKwh > -9999 ? String.valueOf(rechargeKwh > 0 ? "+" : "") + rechargeKwh : textDash)
                        + " kWh [ "
                        + (rechargeAh > -9999 ? String.valueOf(rechargeAh > 0 ? "+" : "") + rechargeAh : textDash)
                        + " Ah ]"
        );

        // The net figure is converted and rounded first. avgElectricConsumption is then reused for
        // the drive figure, so both switches must keep the same cases for the two results to share
        // one unit label.
        avgElectricConsumption = tripData.getNetKwhPer100Km();

        // Values arrive in kWh/100 km. Units 1 to 3 multiply by their own factor, units 4 to 6
        // divide their own factor by the value, and 0 or any unlisted unit leaves it unchanged.
        switch(consumptionUnit) {
            case 1:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 2:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 3:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 4:
                // Cases 4 to 6 express distance per energy, so the factor is divided by the value:
                // a factor f and 16 kWh/100 km give f / 16. A value of 0 gives an infinite or
                // undefined double.
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;

            case 5:
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;

            case 6:
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;
        }

        roundedAvgElectricConsumption = NumberUtils.round(avgElectricConsumption,1);
        // The drive-only figure starts again from kWh/100 km and goes through the same conversion
        // as the net figure.
        avgElectricConsumption = tripData.getDriveKwhPer100Km();

        switch(consumptionUnit) {
            case 1:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 2:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 3:
                converted = avgElectricConsumption * UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor();
                avgElectricConsumption = (float) converted;
                break;

            case 4:
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;

            case 5:
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;

            case 6:
                converted = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() / avgElectricConsumption;
                avgElectricConsumption = (float) converted;
                break;
        }

        avgElectricConsumptionNoCharge = NumberUtils.round(avgElectricConsumption,1);

        // The 50 limit is tested on the raw kWh/100 km value before conversion, so it applies the
        // same way in every display unit; above it the figure is a dash. The unit label is
        // appended either way.
        tvwAboutTripAverageConsumption.setText(
                (roundedAvgElectricConsumption >= 0 && (tripData.getNetKwhPer100Km() <= 50.0F) ? String.valueOf(roundedAvgElectricConsumption) : textDash) + " " + consumptionUnits[consumptionUnit]
        );

        // Unlike the net figure, this one shows negative values down to -9999 instead of a dash.
        tvwAboutTripAverageConsumptionNoCharge.setText(
                (avgElectricConsumptionNoCharge > -9999 && (tripData.getDriveKwhPer100Km() <= 50.0F) ? String.valueOf(avgElectricConsumptionNoCharge) : textDash) + " " + consumptionUnits[consumptionUnit]
        );

        // The cost string holds the cost per kWh stored by the cost edit in onEvent. Cost =
        // (drive energy - discharge energy) * price, rounded to 2 decimals. Example: (12.5 - 2.5)
        // * 0.25 = 2.5. A price that parses to 0 or less shows "-".
        if (tripData.getCostPerKwh() != null && !tripData.getCostPerKwh().equals("")) {
            // mul is the price parsed from the stored text. The text itself is shown again in the
            // brackets, followed by /kWh, with the prefix and suffix ConfigActivity derives from
            // it around the amount.
            cost = tripData.getCostPerKwh();
            float mul = ConfigActivity.parseCost(cost);
            roundedCost = NumberUtils.round((tripData.getDriveEnergy() - tripData.getRegenEnergy()) * mul, 2);

            if (mul > 0) {
                cost = ConfigActivity.getCostPrefix(cost) + roundedCost + ConfigActivity.getCostSuffix(cost) + " [ " + cost + "/kWh ]";
            } else {
                cost = "-";
            }
        } else {
            cost = "-";
        }

        tvwAboutTripCost.setText(cost);

        // Consumed energy and charge are rounded to one decimal. dischargeAh also serves below as
        // the divisor of the regenerated share.
        energyDrive = NumberUtils.round(tripData.getDriveEnergy(),1);
        dischargeAh = NumberUtils.round(tripData.getDriveAh(),1);

        tvwAboutTripBatteryConsumed.setText(
                (energyDrive > -9999 ? String.valueOf(energyDrive) : textDash) + " kWh [ "
                        + (dischargeAh > -9999 ? String.valueOf(dischargeAh) : textDash)
                        + " Ah ]"
        );

        regenKwh = NumberUtils.round(tripData.getRegenEnergy(),1);
        regenAh = NumberUtils.round(tripData.getRegenAh(),1);
        // The division uses the already rounded Ah values. Example: 2.0 Ah regenerated of 12.0 Ah
        // driven gives 16.7. With 0 Ah on both sides, 0 / 0 is NaN, which fails the >= 0 test and
        // shows a dash.
        regenPercent = NumberUtils.round(regenAh/dischargeAh*100,1);

        tvwAboutTripBatteryRegenerated.setText(
                (regenKwh >= 0 ? String.valueOf(regenKwh) : textDash) + " kWh [ "
                        + (regenAh >= 0 ? String.valueOf(regenAh) : textDash)
                        + " Ah ] / " + (regenPercent >= 0 ? String.valueOf(regenPercent) : textDash)
                        + "%"
        );

        // Minimum and maximum come from the front motor readings and the average from the motor
        // temperature history, with the same integer Fahrenheit conversion as the battery rows.
        minTemp = tripData.getMinFrontMotorTemp();
        averageTemp = tripData.getMotorTempHistoryAverage();
        maxTemp = tripData.getMaxFrontMotorTemp();

        tvwAboutTripMotorTemperature.setText(
                (minTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? minTemp * 9 / 5 + 32 : minTemp) : textDash) + " : "
                        + (averageTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? averageTemp * 9 / 5 + 32 : averageTemp) : textDash) + " : "
                        + (maxTemp > -9999.0F ? String.valueOf(unitSystem != 0 ? maxTemp * 9 / 5 + 32 : maxTemp) : textDash) + " " + temperatureUnit
        );

        // Only a negative average is shown, as its absolute value. The peak shows only when it is
        // 0 or less and no higher than the average. Example: an average of -35.2 and a peak of
        // -60.1 show 35.2 [ 60.1 ] kW; a peak of -20 with the same average shows a dash in the
        // brackets.
        minPowerAverage = NumberUtils.round(tripData.getMinPowerAverage(),1);
        minPower = NumberUtils.round(tripData.getMinPower(),1);

        tvwAboutTripMaxMotorRegenBrake.setText(
                ((minPowerAverage > -9999.0F) && (minPowerAverage < 0.0F) ? String.valueOf(Math.abs(minPowerAverage)) : textDash) + " [ "
                        + ((minPower <= 0.0F) && (minPower > -9999.0F) && (minPower <= minPowerAverage) ? String.valueOf(Math.abs(minPower)) : textDash) + " ] kW"
        );

        // A negative value from VehicleSpecs.getMaxTorque hides both torque figures, leaving only the
        // unit label.
        rangeMaxFront = VehicleSpecs.getMaxTorque(vehicleModel);

        // The recorded peak torque and the model's maximum from getMaxTorque are each converted
        // and rounded to whole units, shown as peak [ maximum ].
        tvwAboutTripMaxFrontMotorPower.setText(
                (rangeMaxFront >= 0 ? String.valueOf(Math.round(tripData.getMaxFrontTorque() * multiplierNewtonMeterToPoundForceFoot)) + " [ " + String.valueOf(Math.round(rangeMaxFront * multiplierNewtonMeterToPoundForceFoot)) + " ] " : textDash) + torqueUnit
        );

        // AlertDialog.Builder.show() builds and displays the dialog itself; the result of the
        // create() call before it is not kept.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setView(dialog);
        alertDialog.create();
        alertDialog.show();
    }

    public void stopFragment() {
        super.onPause();
    }

    public void startFragment() {
        super.onResume();
    }

    /**
     * Keeps the activity reference used by onCreateView, loadTrips and showTripDetail. It must be
     * set before either of them runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // getArguments() must return a Bundle holding "VIN". An empty VIN lists the trips of every
        // vehicle.
        Bundle args = this.getArguments();
        this.vin = args.getString("VIN");

        this.rootView = inflater.inflate(R.layout.fragment_trips_list, container, false);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        final ListView tripListView = rootView.findViewById(R.id.lvwTripList);
        // The store is assigned before loadTrips, which reads through it; swapping these two steps
        // would throw a NullPointerException.
        this.tripDatabase = TripLogStore.getInstance(activity);
        this.trips = loadTrips();
        tripAdapter = new TripListAdapter(activity, trips);
        tripListView.setAdapter(tripAdapter);

        if (!isPeriodPage()) {
            registerForContextMenu(tripListView);
        }

        // The click position serves as an index into trips, the same list the adapter was built
        // from, and after each reload both hold the same new list.
        tripListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTripDetail(position);
            }
        });

        return rootView;
    }

    /**
     * Applies one edit to the row at range.getEnd(), chosen by range.getStart(): 0 sets the cost,
     * 1 the note, 2 merges the row's group with the next row's, 3 rewrites a group's own ID_GRP
     * and 4 deletes. A failed step leaves a warning toast and the list unchanged. Success, or an
     * action code with no case, reloads the rows and pushes them into the adapter.
     */
    @Subscribe
    public void onEvent(LabeledRange range) {
        // Every page receives the event; only the one on screen, whose row was chosen, acts.
        if (!getUserVisibleHint()) return;
        int index1 = range.getEnd();
        // The merge partner is the next row, clamped to the last one, so on the last row t2 is the
        // same row as t1. With an empty list the clamp gives -1, Math.max turns it into 0 and
        // trips.get throws, so the list must hold at least one row.
        int index2 = Math.min(index1 + 1, trips.size() - 1);
        String newNote = range.getLabel();
        String message = "";
        // Math.max makes a negative index read row 0; the delete-all case relies on this to take a
        // VIN from t1.
        VehicleData t1 = trips.get(Math.max(0, index1));
        VehicleData t2 = trips.get(Math.max(0, index2));
        ContentValues values = new ContentValues();
        int askAction = range.getStart();

        switch (askAction) {
            case 0:
                if (t1 != null) {
                    String costText = "";
                    // The parse failure message is set first and cleared only after a successful
                    // update. Any exception therefore leaves it in place, and a failed database
                    // write replaces it with its own message.
                    message = getString(R.string.message_failed_parse_trip_cost);

                    try {
                        // Spaces are removed first, so "0.25 EUR" is matched as "0.25EUR" and
                        // stored without its spaces.
                        costText = newNote.replace(" ", "");
                        // Each match is an optional run of letters or currency signs, an amount,
                        // then another optional run. Accepted: "€0.25" and "0.25EUR". Rejected:
                        // "$0.25USD", with text on both sides, and "abc", with no amount.
                        Pattern p = Pattern.compile("([\\p{Sc}|[a-zA-Z]]*)(\\d+\\.?\\d*)([\\p{Sc}|[a-zA-Z]]*)");
                        Matcher r = p.matcher(costText);
                        // Text with no amount in it is refused too; an empty text clears the cost.
                        if (!r.find() && costText.length() > 0) throw new RuntimeException();
                        // reset rewinds the matcher after the probe, so the loop checks every
                        // match from the start of the text.
                        r.reset();

                        while (r.find()) {
                            if (r.groupCount() != 3
                                    || r.group(2).equals("")
                                    || !r.group(1).equals("") && !r.group(3).equals("")) {
                                throw new RuntimeException();
                            }

                            // The parsed value is discarded. The call only throws
                            // NumberFormatException for an amount that does not parse, and the
                            // catch turns that into the parse failure message.
                            Float.parseFloat(r.group(2));
                        }

                        // The in-memory row takes the text before the database write, and the text
                        // is stored as typed minus its spaces, not as a number; showTripDetail
                        // parses it again with ConfigActivity.parseCost.
                        t1.setCostPerKwh(costText);
                        // Every edit in this switch sets FLAG_SYNCED to 0 on each row it updates.
                        values.put("FLAG_SYNCED", 0);
                        values.put("COST_KWH", costText);
                        String query = "";

                        if (!this.vin.equals("")) {
                            query = ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(this.vin) + " AND ";
                        }
                        // The value from getGroupId() is matched against ID_GRP here, so the cost
                        // applies to every row of the group.
                        query += "ID_GRP=" + t1.getGroupId();

                        // updateRecords returning false counts as failure. The where clause limits
                        // the update to this VIN when one is set, then to t1's group.
                        if (!tripDatabase.updateRecords(values, query)) {
                            message = getString(R.string.message_failed_edit_trip_cost);
                        } else {
                            // An empty message signals success, which makes the code after the
                            // switch reload the list.
                            message = "";
                        }
                    } catch (Exception e) {
                        // an unparsable cost keeps the parse failure message
                    }
                }
                break;
            // The note is written to the row with ID equal to getGroupId(), not to the whole group.
            case 1:
                if (t1 != null) {
                    // Only the row object t1 takes the note in memory; the reload after a
                    // successful write brings back whatever the store returns for the group.
                    t1.setNote(newNote);
                    values.put("FLAG_SYNCED", 0);
                    values.put("TXT_OBSERVATION", newNote);
                    String query = "";

                    if (!this.vin.equals("")) {
                        query = ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(this.vin) + " AND ";
                    }
                    query += "ID=" + t1.getGroupId();

                    // A failed write sets the note message; on success the message stays empty and
                    // the list reloads.
                    if (!tripDatabase.updateRecords(values, query)) {
                        message = getString(R.string.message_failed_edit_trip_note);
                    }
                }
                break;
            case 2:
                // The higher group number is folded into the lower one: every row of the higher
                // group gets the lower ID_GRP and an empty note. Example: t1 in group 7 and t2 in
                // group 5 move group 7's rows into group 5, and the reload then shows them as one
                // row.
                int tripId2 = Math.max(t2.getGroupId(), t1.getGroupId());
                int groupId2 = Math.min(t2.getGroupId(), t1.getGroupId());
                values.put("ID_GRP", groupId2);
                values.put("FLAG_SYNCED", 0);
                values.put("TXT_OBSERVATION", "");

                String query = "";

                if (!this.vin.equals("")) {
                    query = ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(this.vin) + " AND ";
                }
                query += "ID_GRP=" + tripId2;

                // When t1 and t2 are the same row, both numbers are equal, so the update leaves
                // ID_GRP as it is and only clears the note and FLAG_SYNCED.
                if (!tripDatabase.updateRecords(values, query)) {
                    message = getString(R.string.message_failed_merge);
                }
                break;
            case 3:
                // The rows of t1's group are given the ID_GRP they already have, so the only
                // values this update changes are their FLAG_SYNCED flags.
                int tripId1 = t1.getGroupId();
                values.put("ID_GRP", tripId1);
                values.put("FLAG_SYNCED", 0);

                query = "";

                if (!this.vin.equals("")) {
                    query = ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(this.vin) + " AND ";
                }
                query += "ID_GRP=" + tripId1;

                if (!tripDatabase.updateRecords(values, query)) {
                    message = getString(R.string.message_failed_resync);
                }
                break;
            case 4:
                // a negative index deletes every trip of the vehicle
                if ((index1 < 0) ? !tripDatabase.deleteRecords(ObdParameter.VIN.name() + "=" + DatabaseUtils.sqlEscapeString(t1.getVin())) : !tripDatabase.deleteRecords("ID_GRP=" + t1.getGroupId())) {
                    message = getString(R.string.message_failed_delete);
                }
                break;
        }

        // An empty message means success: the list is reloaded from the database and swapped into
        // the existing adapter, and invalidateViews redraws the visible rows.
        if (message.length() > 0) {
            ToastHelper th = new ToastHelper(getActivity());
            th.showIconToast(R.drawable.ic_warning, message);
        } else {
            ListView tripListView = rootView.findViewById(R.id.lvwTripList);

            // trips and the adapter get the same new list, so positions keep matching for
            // showTripDetail and for later events.
            this.trips = loadTrips();
            // The cast relies on the adapter set in onCreateView, a TripListAdapter.
            TripListAdapter adapter = (TripListAdapter) tripListView.getAdapter();
            adapter.replaceTrips(this.trips);
            tripListView.invalidateViews();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here and registering in onResume keep this fragment subscribed only while
        // it is resumed. EventBus throws when an object already registered is registered again, so
        // the two calls must stay paired.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
