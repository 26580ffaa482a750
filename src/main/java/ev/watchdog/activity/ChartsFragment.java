/*
 * Shows two line charts of live trip data. Each chart has its own spinner to switch among ten
 * series, whose ids "0" to "9" match the spinner positions and the chartItems labels. While the
 * fragment is resumed it is registered on the EventBus. An enabled ConnectionResult resets trip
 * state and both charts, each ItemGroup turns one titled reading into an Entry fed to both
 * LineChartControllers, and a NameParts naming a chart view reloads the unit labels. Series 0 to 3
 * are plotted against distance and 4 to 9 against trip minutes, converted to imperial units when
 * the stored unit system is non-zero. The float -9999 serves throughout as "no value yet", both as
 * a parse default and as the empty state of running extremes.
 */
package ev.watchdog.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.net.model.ConnectionResult;
import app.net.model.ItemGroup;
import app.net.model.NameParts;
import app.vehicle.codes.UnitConversion;
import app.util.Accumulator;
import app.util.NumberUtils;

import com.github.mikephil.charting.data.Entry;
import com.jaredrummler.materialspinner.MaterialSpinner;

import ev.watchdog.R;
import ev.watchdog.widget.CustomLineChart;
import ev.watchdog.widget.LineChartController;
import ev.watchdog.widget.ValueDisplay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Its lifecycle runs from onCreateView (inflation, preferences) through onViewCreated (units,
 * controllers, spinners) to onResume and onPause, which bracket the event handlers.
 */
public class ChartsFragment extends Fragment {
    private static HashMap<String, ValueDisplay> chartCache = new HashMap<>();
    private View rootView;
    private SharedPreferences preferences;

    /**
     * Unit system read from ConfigActivity; any non-zero value selects miles, feet, mph and
     * Fahrenheit.
     */
    private int imperial;
    private String distanceUnit;
    private String timeUnit;
    private String voltageUnit;
    private String powerUnit;
    private String consumptionUnit;
    private String altitudeUnit;
    private String speedUnit;
    private String chargeUnit;
    private String temperatureUnit;
    /**
     * Positions in the string arrays loaded by loadUnits. consumptionUnitIndex also picks the
     * conversion in the average consumption handler, and chargeUnitIndex 1 changes how the charge
     * value is computed.
     */
    private int consumptionUnitIndex;
    private int chargeUnitIndex;
    private String[] chargeUnitItems;
    private String[] consumptionUnitItems;

    private CustomLineChart upperChart;
    private MaterialSpinner upperSpinner;
    /**
     * Unit label of the series shown in each chart, set from the spinner position when an enabled
     * connection resets the charts.
     */
    String upperChartUnit;
    private LineChartController upperChartWidget;
    /**
     * Trip time in whole minutes, used as the x value of series 4 to 9; -9999 means no time is
     * known yet.
     */
    private float tripTime = -9999.0f;
    /**
     * Distance travelled in display units, rounded to a whole number; it is the x value of series
     * 0 to 3 and is compared before and after each ItemGroup to decide on a redraw.
     */
    private float distance;
    private float elevation;
    private float speedOffset;

    private CustomLineChart lowerChart;
    private MaterialSpinner lowerSpinner;
    String lowerChartUnit;
    private LineChartController lowerChartWidget;
    private Accumulator lowerStatsMin;
    private Accumulator lowerStatsMax;
    private Accumulator upperStatsMin;
    private Accumulator upperStatsMax;
    private float powerOffset;
    private float altitudeOffset;
    private float currentOffset;
    private float speedMin;
    private float consumptionMin;
    private float altitudeRange;
    private float altitudeMin;
    private float altitudeMax;
    private float powerMin;
    private float currentMin;
    private float consumptionMax = -9999.0f;
    private float chargeMax = -9999.0f;
    private float speedMax = -9999.0f;
    private float consumptionRange = -9999.0f;
    private float consumptionOffset = -9999.0f;
    private float powerMax = -9999.0f;
    private float avgOffset = -9999.0f;
    private float currentMax = -9999.0f;
    /**
     * Running extremes for the cell voltage and battery temperature series. Each holds -9999 while
     * nothing is pending and folds in every new reading until a controller accepts the point.
     */
    private float minCellVoltage = -9999.0f;
    private float maxCellVoltage = -9999.0f;
    private float minBatteryTemperature = -9999.0f;
    private float maxBatteryTemperature = -9999.0f;
    /**
     * Largest charging and discharging power seen since a controller last accepted a point. Both
     * start at 0, and the updates below never make them negative.
     */
    private float pendingPowerIn = 0f;
    private float pendingPowerOut = 0f;
    private ArrayList<Entry> consumptionEntries = new ArrayList<>(), rangeEntries = new ArrayList<>(),
            altitudeEntries = new ArrayList<>(), speedEntries = new ArrayList<>(),
            chargeEntries = new ArrayList<>(), powerEntries = new ArrayList<>();
    /**
     * Spinner labels built in loadUnits; position i corresponds to series id String.valueOf(i) in
     * both controllers.
     */
    String[] chartItems;

    /**
     * Returns a fragment with no arguments; all setup happens in the lifecycle callbacks.
     */
    public static ChartsFragment newInstance() {
        ChartsFragment fragment = new ChartsFragment();

        return fragment;
    }

    /*
     *
     * Configure chart
     *
     * @param chart
     * @param entries
     * @param stats
     * @param xAxisMax
     * @param yAxisMin
     * @param yAxisMax
     */
    private void setupChart(c.a.a.a.c.e_2 chart, ArrayList<Entry> entries, Accumulator stats, float xAxisMax, float yAxisMin, float yAxisMax) {
        // Taken when the chart has no data object yet, or when the e() result of its data is zero
        // or less. This path builds a new data set from entries, while the else path hands entries
        // to the existing first data set. Both calls in this class pass a fresh empty list and
        // null stats.
        if(chart.getData() == null || (((com.github.mikephil.charting.data.h) chart.getData()).e() <= 0)) {
            chart.getLegend().g(false);

            // This path sizes from the distance field rather than from xAxisMax: a distance of 0
            // or 4 gives 10, and 20 gives 30.
            chart.getXAxis().I(Math.max(10, distance * 1.5f));
            c.a.a.a.d.a_2 yAxis = chart.getAxisLeft();
            yAxis.G();
            yAxis.I(50);
            yAxis.J(0);

            // Single data set with an empty label; its colours come from the Green and LightGreen
            // resources.
            com.github.mikephil.charting.data.i chartDataSet = new com.github.mikephil.charting.data.i(entries, "");

            chartDataSet.M0(com.github.mikephil.charting.data.i.a_2.HORIZONTAL_BEZIER);

            chartDataSet.D0(true);
            chartDataSet.E0(getResources().getColor(R.color.Green));

            chartDataSet.A0(true);
            chartDataSet.F0(1.95f);
            chartDataSet.I0(5.0f);
            chartDataSet.K0(false);
            chartDataSet.L0(true);
            chartDataSet.I0(2.0f);
            chartDataSet.H0(getResources().getColor(R.color.LightGreen));

            int color = getResources().getColor(R.color.LightGreen);
            chartDataSet.p0(color);
            chartDataSet.z0(color);
            chartDataSet.r0(false);
            chartDataSet.q0(false);
            chartDataSet.s0(9.0f);

            ArrayList<c.a.a.a.g.b.e_2> dataSets = new ArrayList<>();
            dataSets.add(chartDataSet);

            // The list holds exactly this one data set, which is why the else branch can reach it
            // at index 0.
            com.github.mikephil.charting.data.h data = new com.github.mikephil.charting.data.h(dataSets);
            chart.setData(data);
        }
        else {
            // Never below 10; for the reset calls xAxisMax is 10, so 10 * 1.5 = 15 wins.
            chart.getXAxis().I(Math.max(10, xAxisMax * 1.5f));

            ((com.github.mikephil.charting.data.i)((com.github.mikephil.charting.data.h)chart.getData()).d(0)).x0(entries);

            // Both bounds move outward from the data. yAxisMin 0 stays 0, -4 becomes -6 and 10
            // becomes 5; yAxisMax 50 becomes 75 and -4 becomes -2.
            chart.getAxisLeft().J((yAxisMin < 0) ? yAxisMin * 1.5f : yAxisMin * 0.5f);
            chart.getAxisLeft().I((yAxisMax < 0) ? yAxisMax * 0.5f : yAxisMax * 1.5f);

            // An average line, labelled with the rounded average, is added only when stats holds
            // at least one value; both branches first call G() on the left axis.
            if(stats != null && stats.getCount() > 0) {
                chart.getAxisLeft().G();

                c.a.a.a.d.g llAverage = new c.a.a.a.d.g(stats.getAverage(), "average = " + NumberUtils.round(stats.getAverage(), 1L));
                llAverage.t(2f);

                llAverage.j(10f, 10f, 0f);
                llAverage.r(c.a.a.a.d.g.a_2.RIGHT_TOP);
                llAverage.i(10f);
                llAverage.h(getResources().getColor(R.color.White));
                llAverage.s(getResources().getColor(R.color.LightGrey));

                // add the line to the y axis
                chart.getAxisLeft().j(llAverage);
            }
            else {
                chart.getAxisLeft().G();
            }

            ((com.github.mikephil.charting.data.h)chart.getData()).q();
        }

        chart.invalidate();
        chart.u();
    }

    /**
     * Reads the stored unit choices, builds the unit strings and the ten chartItems labels, and
     * pushes those labels into both spinners. onViewCreated relies on the unit strings set here,
     * and NameParts events call it again.
     */
    private void loadUnits() {
        imperial = ConfigActivity.getUnitSystem();

        // The stored indices are used directly as array positions, so an index past the end of its
        // string array throws ArrayIndexOutOfBoundsException.
        chargeUnitIndex = ConfigActivity.getChargeUnit();
        chargeUnitItems = getResources().getStringArray(R.array.pref_other_preferred_charge_units_items);

        consumptionUnitIndex = ConfigActivity.getConsumptionUnit();
        consumptionUnitItems = getResources().getStringArray(R.array.pref_other_preferred_consumption_units_items);

        distanceUnit = (imperial != 0 ? "mi" : "km");
        timeUnit = "min";
        speedUnit = (imperial != 0 ? "mph" : "km/h");
        altitudeUnit = (imperial != 0 ? "ft" : "m");
        consumptionUnit = consumptionUnitItems[consumptionUnitIndex];
        chargeUnit = chargeUnitItems[chargeUnitIndex];
        powerUnit = "kW";
        voltageUnit = "V";
        temperatureUnit = (imperial != 0 ? "°F" : "°C");

        // This order must stay aligned with the series ids "0" to "9" added in onViewCreated and
        // with the case numbers in onEvent(ConnectionResult). The first four labels use distance
        // as x and the rest use minutes.
        chartItems = new String[] {
                "Electricity (" + consumptionUnit + ") X (" + distanceUnit + ")",
                "Range (" + distanceUnit + ") X (" + distanceUnit + ")",
                "Altitude (" + altitudeUnit + ") X (" + distanceUnit + ")",
                "Speed (" + speedUnit + ") X (" + distanceUnit + ")",
                "Charge (" + chargeUnit + ") X (" + timeUnit + ")",
                "Power In (" + powerUnit + ") X (" + timeUnit + ")",
                "Power Out (" + powerUnit + ") X (" + timeUnit + ")",
                "Voltage (" + voltageUnit + ") X (" + timeUnit + ")",
                "Cell's Voltage (" + voltageUnit + ") X (" + timeUnit + ")",
                "Temperature (" + temperatureUnit + ") X (" + timeUnit + ")"
        };

        // The spinners are looked up here as well so that a later call can refresh their labels;
        // onViewCreated repeats the lookup and setItems.
        upperSpinner = rootView.findViewById(R.id.spvUpperChart);
        upperSpinner.setItems(chartItems);

        lowerSpinner = rootView.findViewById(R.id.spvLowerChart);
        lowerSpinner.setItems(chartItems);
    }

    /*
     *
     * Reloads the units and, when the event is enabled, resets both charts
     *
     * @param connectionResult
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ConnectionResult connectionResult) {
        // Unit strings are refreshed on every connection event, enabled or not. Here the
        // consumption label depends only on the unit system, unlike loadUnits, which takes it from
        // the stored consumption unit index; the charge and temperature labels are left as they
        // were.
        imperial = ConfigActivity.getUnitSystem();
        distanceUnit = (imperial != 0 ? "mi" : "km");
        consumptionUnit = (imperial != 0 ? "mpkWh" : "kWh/100km");
        altitudeUnit = (imperial != 0 ? "ft" : "m");
        speedUnit = (imperial != 0 ? "mph" : "km/h");

        // Only an enabled connection starts a new trip: distance and time go back to 0, the min
        // and max fields go back to the -9999 sentinel or to a limit of 50, and offsets to 0.
        if(connectionResult.getEnabled()) {
            distance = 0;
            tripTime = 0;
            speedMin = -9999.0f;
            speedOffset = 0;
            speedMax = 50;

            elevation = -9999.0f;
            altitudeMax = -9999.0f;
            altitudeOffset = 0;
            consumptionRange = 50;
            altitudeRange = -9999.0f;
            consumptionMin = 0;
            consumptionOffset = 50;
            altitudeMin = -9999.0f;

            powerMin = -9999.0f;
            powerOffset = 0;
            powerMax = 50;

            consumptionMax = -9999.0f;
            currentMin = -9999.0f;
            currentOffset = 0;
            currentMax = 50;

            chargeMax = -9999.0f;

            upperChart.g();
            lowerChart.g();

            upperChartWidget.resetAll();
            lowerChartWidget.resetAll();

            // Each chart's unit label follows its spinner position. Cases 5 and 6 both use the
            // power unit and 7 and 8 the voltage unit, while a position outside 0 to 9 keeps the
            // previous label.
            switch(upperSpinner.getSelectedIndex()) {
                case 0: {
                    upperChartUnit = consumptionUnit;

                    break;
                }

                case 1: {
                    upperChartUnit = distanceUnit;

                    break;
                }

                case 2: {
                    upperChartUnit = altitudeUnit;

                    break;
                }

                case 3: {
                    upperChartUnit = speedUnit;

                    break;
                }

                case 4: {
                    upperChartUnit = chargeUnit;

                    break;
                }

                case 5: {
                    upperChartUnit = powerUnit;

                    break;
                }

                case 6: {
                    upperChartUnit = powerUnit;

                    break;
                }

                case 7: {
                    upperChartUnit = voltageUnit;

                    break;
                }

                case 8: {
                    upperChartUnit = voltageUnit;

                    break;
                }

                case 9: {
                    upperChartUnit = temperatureUnit;

                    break;
                }
            }

            // Same mapping for the lower chart, which keeps its own selection.
            switch(lowerSpinner.getSelectedIndex()) {
                case 0: {
                    lowerChartUnit = consumptionUnit;

                    break;
                }

                case 1: {
                    lowerChartUnit = distanceUnit;

                    break;
                }

                case 2: {
                    lowerChartUnit = altitudeUnit;

                    break;
                }

                case 3: {
                    lowerChartUnit = speedUnit;

                    break;
                }

                case 4: {
                    lowerChartUnit = chargeUnit;

                    break;
                }

                case 5: {
                    lowerChartUnit = powerUnit;

                    break;
                }

                case 6: {
                    lowerChartUnit = powerUnit;

                    break;
                }

                case 7: {
                    lowerChartUnit = voltageUnit;

                    break;
                }

                case 8: {
                    lowerChartUnit = voltageUnit;

                    break;
                }

                case 9: {
                    lowerChartUnit = temperatureUnit;

                    break;
                }
            }

            // Resets with an empty list, no stats and a 0 to 50 value range; in the else path of
            // setupChart this gives an x bound of 15 and y bounds of 0 and 75.
            setupChart(upperChart, new ArrayList<>(), null, 10f, 0, 50f);
            setupChart(lowerChart, new ArrayList<>(), null, 10f, 0, 50f);
        }
    }

    /**
     * Turns one titled reading into chart points. The title, compared against string resources,
     * picks the branch, and names[0] or names[1] carries the value as text. Each branch builds one
     * Entry and gives the same instance to both controllers under the same series id, and readings
     * that fail to parse are dropped by the -9999 default checks.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ItemGroup itemGroup) {
        rootView.findViewWithTag(itemGroup.getTitle());
        // Both factors are 1 in metric. In imperial, distance and speed use the kilometre-to-mile
        // factor and altitude the metre-to-feet factor.
        float distanceFactor = (imperial != 0 ? (float)UnitConversion.KILOMETER_TO_MILE.getFactor() : 1f);
        float elevationFactor = (imperial != 0 ? (float)UnitConversion.METER_TO_FEET.getFactor() : 1f);

        // Snapshot taken before any branch runs and compared at the end to decide whether to
        // redraw.
        float oldDistance = distance;
        float oldTripTime = tripTime;

        if(itemGroup.getTitle().equals(getResources().getString(R.string.view_distance_traveled_key))) {
            // Unparseable text counts as 0. The value is scaled and rounded to whole units, so
            // 12.6 km in metric becomes 13.
            distance = Math.round(NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) * distanceFactor);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_trip_time_key))) {
            // The raw value is treated as milliseconds: 150000 gives 2.5 minutes, which Math.round
            // turns into 3. Unparseable text leaves the -9999 sentinel in tripTime.
            tripTime = NumberUtils.parseLong(itemGroup.getNames()[0], -9999L);
            tripTime = (tripTime != -9999.0f ? Math.round(tripTime / 1000.0f / 60.0f) : -9999.0f);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_average_electricity_consumption_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // The guard above has already rejected unparseable text, so the 0 default here is not
            // reached for such input.
            float averageConsumption = NumberUtils.parseFloat(itemGroup.getNames()[0], 0f);

            // Index 0 keeps the value as received. Indices 1 to 3 multiply by the UnitConversion
            // factor and 4 to 6 divide the factor by the value. Any other index also leaves it
            // unchanged.
            switch(consumptionUnitIndex) {
                case 1: {
                    averageConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor();

                    break;
                }

                case 2: {
                    averageConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor();

                    break;
                }

                case 3: {
                    averageConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor();

                    break;
                }

                // A reading of 0 in cases 4 to 6 is a float division by zero and yields an
                // infinite value rather than an exception.
                case 4: {
                    averageConsumption = (float)UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() / averageConsumption;

                    break;
                }

                case 5: {
                    averageConsumption = (float)UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor() / averageConsumption;

                    break;
                }

                case 6: {
                    averageConsumption = (float)UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() / averageConsumption;

                    break;
                }
            }

            // Consumption is plotted against the current distance, so several readings at the same
            // distance share one x value.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(distance, averageConsumption);
            upperChartWidget.addEntry("0", entry);
            lowerChartWidget.addEntry("0", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_mileage_key)) && NumberUtils.parseFloat(itemGroup.getNames()[1], -9999.0f) != -9999.0f) {
            // Range comes from names[1], not names[0], and is scaled and rounded the same way as
            // distance.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(distance, Math.round(NumberUtils.parseFloat(itemGroup.getNames()[1], 0f) * distanceFactor));
            upperChartWidget.addEntry("1", entry);
            lowerChartWidget.addEntry("1", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_average_altitude_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Altitude in whole metres or feet, plotted against distance.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(distance, Math.round(NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) * elevationFactor));
            upperChartWidget.addEntry("2", entry);
            lowerChartWidget.addEntry("2", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_average_speed_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Speed uses the distance factor, which turns km/h into mph, and is rounded to a whole
            // number.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(distance, Math.round(NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) * distanceFactor));
            upperChartWidget.addEntry("3", entry);
            lowerChartWidget.addEntry("3", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_battery_charge_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f && NumberUtils.parseFloat(itemGroup.getNames()[1], -9999.0f) != -9999.0f) {
            // Both names must parse. With charge unit index 1 the value is multiplied by names[1]
            // and divided by 1000, so 80 and 400 give 32; any other index plots names[0]
            // unchanged.
            float batteryCharge = NumberUtils.parseFloat(itemGroup.getNames()[0], 0f);
            if(chargeUnitIndex == 1) {
                batteryCharge = batteryCharge * NumberUtils.parseFloat(itemGroup.getNames()[1], 0f) / 1000.0f;
            }

            // Charge and every series after it use tripTime as x, so while tripTime still holds
            // its -9999 start value, points take that x value.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, NumberUtils.round(batteryCharge, 1L));
            upperChartWidget.addEntry("4", entry);
            lowerChartWidget.addEntry("4", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_battery_current_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f && NumberUtils.parseFloat(itemGroup.getNames()[1], -9999.0f) != -9999.0f) {
            // Product of the two names divided by 1000. A result of zero passes both sign checks
            // below, so it can feed both power series.
            float invPower = NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) * NumberUtils.parseFloat(itemGroup.getNames()[1], 0f) / 1000.0f;

            if(invPower <= 0) {
                // Holds the largest power in seen since the last accepted point, kept positive,
                // so a peak between chart updates is not lost.
                pendingPowerIn = (pendingPowerIn >= 0 ? Math.max(pendingPowerIn, -invPower) : -invPower);
            }

            // The entry carries the pending peak, not the current reading, even when the current
            // reading is positive. Readings -20, -35 and -10 with no accepted point give 20, 35
            // and 35.
            com.github.mikephil.charting.data.Entry powerInEntry = new com.github.mikephil.charting.data.Entry(tripTime, NumberUtils.round(pendingPowerIn, 1L));
            // The Entry is built before either call, so both controllers get the same value even
            // if the upper one zeroes pendingPowerIn first; acceptance by either controller clears
            // the peak.
            if(upperChartWidget.addEntry("5", powerInEntry)) {
                pendingPowerIn = 0;
            }
            if(lowerChartWidget.addEntry("5", powerInEntry)) {
                pendingPowerIn = 0;
            }

            if(invPower >= 0) {
                // Same scheme as the power-in peak, for positive readings feeding series "6".
                pendingPowerOut = (pendingPowerOut >= 0 ? Math.max(pendingPowerOut, invPower) : invPower);
            }

            // Positive readings 15, 40 and 25 with no accepted point plot 15, 40 and 40.
            com.github.mikephil.charting.data.Entry powerOutEntry = new com.github.mikephil.charting.data.Entry(tripTime, NumberUtils.round(pendingPowerOut, 1L));
            if(upperChartWidget.addEntry("6", powerOutEntry)) {
                pendingPowerOut = 0;
            }
            if(lowerChartWidget.addEntry("6", powerOutEntry)) {
                pendingPowerOut = 0;
            }
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_battery_voltage_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Pack voltage, rounded with NumberUtils.round and plotted against time with no unit
            // conversion.
            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, NumberUtils.round(NumberUtils.parseFloat(itemGroup.getNames()[0], 0f), 1L));
            upperChartWidget.addEntry("7", entry);
            lowerChartWidget.addEntry("7", entry);
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_min_cell_voltage_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Running minimum since the last accepted point: readings 3.71 then 3.68 give 3.68.
            minCellVoltage = (minCellVoltage == -9999.0f ? NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) : Math.min(minCellVoltage, NumberUtils.parseFloat(itemGroup.getNames()[0], 0f)));

            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, minCellVoltage);
            // Minimum and maximum share series "8" at positions 0 and 1, so the Cell's Voltage
            // chart shows both lines; acceptance by either controller restarts the minimum.
            if(upperChartWidget.addEntryAt("8", 0, entry)) {
                minCellVoltage = -9999.0f;
            }
            if(lowerChartWidget.addEntryAt("8", 0, entry)) {
                minCellVoltage = -9999.0f;
            }
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_max_cell_voltage_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Same scheme with Math.max, feeding position 1 of series "8".
            maxCellVoltage = (maxCellVoltage == -9999.0f ? NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) : Math.max(maxCellVoltage, NumberUtils.parseFloat(itemGroup.getNames()[0], 0f)));

            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, maxCellVoltage);
            if(upperChartWidget.addEntryAt("8", 1, entry)) {
                maxCellVoltage = -9999.0f;
            }
            if(lowerChartWidget.addEntryAt("8", 1, entry)) {
                maxCellVoltage = -9999.0f;
            }
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_min_battery_temperature_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Running minimum kept in Celsius and restarted whenever a controller accepts the
            // point.
            minBatteryTemperature = (minBatteryTemperature == -9999.0f ? NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) : Math.min(minBatteryTemperature, NumberUtils.parseFloat(itemGroup.getNames()[0], 0f)));

            // The running minimum stays in Celsius. For imperial units only the plotted value is
            // converted to Fahrenheit and rounded to whole degrees: 25 becomes 77.
            float plotted = (imperial != 0 ? Math.round(minBatteryTemperature * 9.0f / 5.0f + 32.0f) : minBatteryTemperature);

            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, plotted);
            if(upperChartWidget.addEntryAt("9", 0, entry)) {
                minBatteryTemperature = -9999.0f;
            }
            if(lowerChartWidget.addEntryAt("9", 0, entry)) {
                minBatteryTemperature = -9999.0f;
            }
        }
        else if(itemGroup.getTitle().equals(getResources().getString(R.string.view_max_battery_temperature_key)) && NumberUtils.parseFloat(itemGroup.getNames()[0], -9999.0f) != -9999.0f) {
            // Maximum counterpart, feeding position 1 of series "9" with the same Fahrenheit
            // conversion.
            maxBatteryTemperature = (maxBatteryTemperature == -9999.0f ? NumberUtils.parseFloat(itemGroup.getNames()[0], 0f) : Math.max(maxBatteryTemperature, NumberUtils.parseFloat(itemGroup.getNames()[0], 0f)));

            float plotted = (imperial != 0 ? Math.round(maxBatteryTemperature * 9.0f / 5.0f + 32.0f) : maxBatteryTemperature);

            com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(tripTime, plotted);
            if(upperChartWidget.addEntryAt("9", 1, entry)) {
                maxBatteryTemperature = -9999.0f;
            }
            if(lowerChartWidget.addEntryAt("9", 1, entry)) {
                maxBatteryTemperature = -9999.0f;
            }
        }

        // The selected series of each chart is drawn only when distance or trip time grew during
        // this event. A reading that leaves both unchanged, or that drops tripTime to -9999, calls
        // addEntry without a following drawSeries.
        if(oldDistance < distance || oldTripTime < tripTime) {
            // The spinner index is turned into the id string, which matches the series ids
            // registered in onViewCreated.
            upperChartWidget.drawSeries(String.valueOf(upperSpinner.getSelectedIndex()));
            lowerChartWidget.drawSeries(String.valueOf(lowerSpinner.getSelectedIndex()));
        }
    }

    /**
     * Reloads unit labels and spinner items when a NameParts event names one of the two chart
     * views and that view is a CustomLineChart; the series units given to the controllers in
     * onViewCreated are not changed by this.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(NameParts eventArgs) {
        final String viewName = eventArgs.getFirst();
        final View view = rootView.findViewWithTag(viewName);

        if(view != null && view instanceof CustomLineChart && (viewName.equals(getString(R.string.view_chart_upper_key)) || viewName.equals(getString(R.string.view_chart_lower_key)))) {
            loadUnits();
        }
    }

    public void refreshCharts() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Units must load before addSeries, so each series gets its labels, and chartItems must
        // exist before the spinners take their items.
        loadUnits();

        upperStatsMin = new Accumulator();
        upperStatsMax = new Accumulator();
        lowerStatsMin = new Accumulator();
        lowerStatsMax = new Accumulator();

        // Ten series are registered with ids "0" to "9", each with its value unit, its x unit and
        // a flag, and configureChart runs once all are present.
        upperChart = rootView.findViewById(R.id.mpaUpperChart);
        upperChartWidget = new LineChartController(upperChart);
        upperChartWidget.addSeries("0", consumptionUnit, distanceUnit, true);
        upperChartWidget.addSeries("1", distanceUnit, distanceUnit, false);
        upperChartWidget.addSeries("2", altitudeUnit, distanceUnit, false);
        upperChartWidget.addSeries("3", speedUnit, distanceUnit, true);
        upperChartWidget.addSeries("4", chargeUnit, timeUnit, false);
        upperChartWidget.addSeries("5", powerUnit, timeUnit, true);
        upperChartWidget.addSeries("6", powerUnit, timeUnit, true);
        upperChartWidget.addSeries("7", voltageUnit, timeUnit, false);
        upperChartWidget.addSeries("8", voltageUnit, timeUnit, false);
        upperChartWidget.addSeries("9", temperatureUnit, timeUnit, true);
        upperChartWidget.configureChart();

        upperSpinner = rootView.findViewById(R.id.spvUpperChart);
        upperSpinner.setItems(chartItems);
        // A saved position beyond the last item is reset to 0; for example, a stored 12 with 10
        // items becomes 0.
        int position = preferences.getInt(getResources().getString(R.string.view_chart_upper_key), 0);
        if(position > chartItems.length - 1) {
            position = 0;
        }
        upperSpinner.setSelectedIndex(position);
        // The controller's selected series must match the spinner from the start, since the
        // ItemGroup handler draws by spinner index.
        upperChartWidget.selectSeries(String.valueOf(position));
        // On a user choice the controller switches series, the chart gets T(0, 0) and C(), and the
        // position is saved with apply(), which writes asynchronously.
        upperSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                upperChartWidget.selectSeries(String.valueOf(position));
                upperChart.T(0f, 0f);
                upperChart.C();

                preferences.edit().putInt(getResources().getString(R.string.view_chart_upper_key), position).apply();
            }
        });

        // The lower chart repeats the upper setup with its own controller, spinner and preference
        // key, so the two charts keep separate selections.
        lowerChart = rootView.findViewById(R.id.mpaLowerChart);
        lowerChartWidget = new LineChartController(lowerChart);
        lowerChartWidget.addSeries("0", consumptionUnit, distanceUnit, true);
        lowerChartWidget.addSeries("1", distanceUnit, distanceUnit, false);
        lowerChartWidget.addSeries("2", altitudeUnit, distanceUnit, false);
        lowerChartWidget.addSeries("3", speedUnit, distanceUnit, true);
        lowerChartWidget.addSeries("4", chargeUnit, timeUnit, false);
        lowerChartWidget.addSeries("5", powerUnit, timeUnit, true);
        lowerChartWidget.addSeries("6", powerUnit, timeUnit, true);
        lowerChartWidget.addSeries("7", voltageUnit, timeUnit, false);
        lowerChartWidget.addSeries("8", voltageUnit, timeUnit, false);
        lowerChartWidget.addSeries("9", temperatureUnit, timeUnit, true);
        lowerChartWidget.configureChart();

        lowerSpinner = rootView.findViewById(R.id.spvLowerChart);
        lowerSpinner.setItems(chartItems);
        position = preferences.getInt(getResources().getString(R.string.view_chart_lower_key), 0);
        if(position > chartItems.length - 1) {
            position = 0;
        }
        lowerSpinner.setSelectedIndex(position);
        lowerChartWidget.selectSeries(String.valueOf(position));
        lowerSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                lowerChartWidget.selectSeries(String.valueOf(position));
                lowerChart.T(0f, 0f);
                lowerChart.C();

                preferences.edit().putInt(getResources().getString(R.string.view_chart_lower_key), position).apply();
            }
        });

        refreshCharts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are loaded here, before onViewCreated reads the saved spinner positions from
        // them; using the application context means they do not hold on to the activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // The view is not attached to the container here; the fragment manager adds the returned
        // view, and onViewCreated later reads its children through rootView.
        rootView = inflater.inflate(R.layout.fragment_charts, container, false);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);

        // Refreshes only when the fragment becomes visible while resumed; otherwise onResume
        // performs the refresh.
        if (visible) {
            if (isResumed()) {
                refreshCharts();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops all three onEvent handlers while paused; it
        // pairs with the registration in onResume, so each register has one matching unregister.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens only after the view and controllers exist, since the handlers use
        // upperChartWidget, lowerChartWidget and both spinners.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        refreshCharts();
    }
}
