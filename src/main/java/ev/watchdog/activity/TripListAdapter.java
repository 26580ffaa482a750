package ev.watchdog.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vehicle.codes.UnitConversion;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.VehicleData;

import ev.watchdog.R;

import java.util.List;

/**
 * Shows each VehicleData trip as a card row. Values are converted to the configured unit system
 * and consumption unit every time a row is bound.
 */
public class TripListAdapter extends ArrayAdapter<VehicleData> {
    private DebugLogger logger = DebugLogger.getInstance(); // Local reference to static singleton.

    private static final String
            logTag = TripListAdapter.class.getName(); // Log tag for logger.

    // Card colors by day of week of the trip start date:
    private static final String[] WEEKDAY_COLORS = {
            "#2c5026", // Sunday
            "#2c6526", // Monday
            "#2c7826", // Tuesday
            "#468f26", // Wednesday
            "#64a926", // Thursday
            "#71cd23", // Friday
            "#a6cc4c"  // Saturday
    };

    private final Activity activity;
    private List<VehicleData> trips;
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

    /**
     * Constructor.
     */
    public TripListAdapter(Activity activity, List<VehicleData> trips) {
        // The adapter and the trips field hold the same list, so replaceTrips changes that list in
        // place instead of reassigning the field.
        super(activity, R.layout.row_trip_list, trips);
        this.activity = activity;
        this.trips = trips;
    }

    /**
     * Function to replace trips with new list of trips.
     *
     * @param trips List<VehicleData> new list of trips to display.
     */
    public void replaceTrips(List<VehicleData> trips) {
        // The list passed in must not be the adapter's own list, because clearing first would
        // leave nothing to copy back. The adapter's list must also support clear and addAll.
        this.trips.clear();

        this.trips.addAll(trips);

        notifyDataSetChanged();
    }

    /**
     * Function to get row view.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Reuse view or instantiate new one:
        View rowTripList = view;
        // ListView hands back a recycled row when one is free, so every field below is set on each
        // call to overwrite the previous trip's values.
        if (rowTripList == null) {
            LayoutInflater inflater = activity.getLayoutInflater(); // get LayoutInflater
            rowTripList = inflater.inflate(R.layout.row_trip_list, null);
        }

        // Get trip list item value to display:
        VehicleData trip = trips.get(position);

        // This relies on the nesting in row_trip_list: the root and its first child must be
        // ViewGroups, and the subcard is the first grandchild. Changing that layout breaks these
        // casts.
        ViewGroup llyCardTripList =
                (ViewGroup) ((ViewGroup) (rowTripList)).getChildAt(0);
        // A getDay() value of 0 to 6 picks Sunday through Saturday in the color table, and % 7
        // keeps the index within its seven entries.
        View llySubcard = llyCardTripList.getChildAt(0);

        // Set color by day of week:
        llySubcard.setBackgroundColor(
                Color.parseColor(WEEKDAY_COLORS[trip.getStartDate().getDay() % 7]));

        // UI controls:
        TextView tvwCardTripStartDate =
                rowTripList.findViewById(R.id.tvwCardTripStartDate);
        TextView tvwCardTripDuration =
                rowTripList.findViewById(R.id.tvwCardTripDuration);
        TextView tvwCardTripConsumption =
                rowTripList.findViewById(R.id.tvwCardTripConsumption);
        TextView tvwCardTripCost = rowTripList.findViewById(R.id.tvwCardTripCost);
        TextView tvwCardTripCostPerkWh =
                rowTripList.findViewById(R.id.tvwCardTripCostPerkWh);
        TextView tvwCardTripStillPercent =
                rowTripList.findViewById(R.id.tvwCardTripStillPercent);
        TextView tvwCardTripGlidePercent =
                rowTripList.findViewById(R.id.tvwCardTripGlidePercent);
        TextView tvwCardTripRegeneratedPercent =
                rowTripList.findViewById(R.id.tvwCardTripRegeneratedPercent);
        TextView tvwCardTripSpeedStats =
                rowTripList.findViewById(R.id.tvwCardTripSpeedStats);
        TextView tvwCardTripDistance =
                rowTripList.findViewById(R.id.tvwCardTripDistance);
        TextView tvwCardTripEConsumptionStats =
                rowTripList.findViewById(R.id.tvwCardTripEConsumptionStats);
        TextView tvwCardTripNote = rowTripList.findViewById(R.id.tvwCardTripNote);
        LinearLayout llyCardTripNote = rowTripList.findViewById(R.id.llyCardTripNote);

        // Start date:
        tvwCardTripStartDate.setText(trip.getStartDateText());

        // Trip duration:
        tvwCardTripDuration.setText(trip.getElapsedTimeText());

        // Unit conversion:
        int unitSystem = ConfigActivity.getUnitSystem(); // 0 = kilometers; otherwise miles

        // Placeholder shown where a value is missing or not positive.
        String dash = getContext().getString(R.string.text_dash);

        // With unit system 0 the factor is 1, so distances and speeds pass through unchanged. For
        // miles, a factor of 0.621 would show 100 km as 62 mi.
        float km_mi = (unitSystem == 0 ? 1f : (float) UnitConversion.KILOMETER_TO_MILE.getFactor());
        float m_ft = (unitSystem == 0 ? 1f : (float) UnitConversion.METER_TO_FEET.getFactor());

        // Get preferred consumption unit and its labels:
        int consumptionUnitId = ConfigActivity.getConsumptionUnit();
        // This array is indexed by consumptionUnitId below, so it needs an entry for every id from
        // 0 to 6.
        String[] consumptionUnitLabels = activity.getResources()
                .getStringArray(R.array.pref_other_preferred_consumption_units_items);

        // Preferred distance unit:
        String unit = (unitSystem == 0 ? "km" : "mi");

        // Trip distance:
        int distance = Math.round(trip.getDistance() * km_mi);
        // Rounded to whole units. The kWh total further down uses the distance rounded in km.
        tvwCardTripDistance.setText(String.valueOf(distance) + " " + unit);

        // Shares of trip time:
        String glidingPercent = String.valueOf(trip.getGlideTimeShare());
        String regenPercent = String.valueOf(trip.getRegenTimeShare());
        tvwCardTripGlidePercent.setText(glidingPercent + "%");
        tvwCardTripRegeneratedPercent.setText(regenPercent + "%");

        String stoppedPercent = String.valueOf(trip.getIdlePercent());

        // Display stopped percentage of time:
        tvwCardTripStillPercent.setText(stoppedPercent + "%");

        // Speed stats:
        unit = (unitSystem == 0 ? "km/h" : "mph");
        // The average speed goes through roundTo with 1L and the maximum is rounded to a whole
        // number. A non-positive average shows only the dash, still followed by the unit.
        String speedStats =
                (trip.getAverageSpeed() > 0 ? (String.valueOf(NumberUtils.roundTo(
                        trip.getAverageSpeed() * km_mi, 1L)) + " / " + String.valueOf(
                        Math.round(trip.getMaxSpeedRecorded() * km_mi))) : dash);
        tvwCardTripSpeedStats.setText(speedStats + " " + unit);

        // Get settings for cost calculation:
        if ((trip.getCostPerKwh() != null) && !(trip.getCostPerKwh().equals(""))) {
            // Get charging cost per 1 kWh:
            String costPerkWh = trip.getCostPerKwh();

            // The cost text carries the price per kWh, and the prefix and suffix are taken from
            // the same text.
            float rate = ConfigActivity.parseCost(costPerkWh);

            // Drive energy less discharge energy, times the rate. For example, 8 kWh minus 1.5 kWh
            // at a rate of 0.20 gives a cost of 1.30.
            float usedEnergy = trip.getDriveEnergy() - trip.getRegenEnergy();
            float driveCost = NumberUtils.roundTo((usedEnergy * rate), 2L);

            // Display cost per 1 kWh and total cost for recorded trip:
            tvwCardTripCost.setText(
                    rate > 0 ? (ConfigActivity.getCostPrefix(costPerkWh) + driveCost
                            + ConfigActivity.getCostSuffix(costPerkWh))
                            : dash);
            // A rate of 0 or less shows the dash for the total, but the price text is still
            // displayed.
            tvwCardTripCostPerkWh.setText(costPerkWh);
        }
        else {
            tvwCardTripCost.setText(dash);
            // A recycled row must not keep the previous trip's price.
            tvwCardTripCostPerkWh.setText("");
        }

        // Consumption (shown if > -9999, else dash):
        double netConsumption = trip.getNetKwhPer100Km();
        double driveConsumption = trip.getDriveKwhPer100Km();

        // Convert consumption units (from kWh/100km only):
        switch (consumptionUnitId) {
            // Ratios arrive in kWh/100 km. Id 0 and unknown ids leave them unchanged, ids 1 to 3
            // multiply by their factor, and ids 4 to 6 divide their factor by the ratio.
            case 1:
                netConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor();
                driveConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_KM.getFactor();
                break;
            case 2:
                netConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor();
                driveConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_100MI.getFactor();
                break;
            case 3:
                netConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor();
                driveConsumption *= UnitConversion.KILOWATTHOUR_PER_100KM_TO_KILOWATTHOUR_PER_MI.getFactor();
                break;
            case 4:
                netConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() / netConsumption;
                driveConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_KM_PER_KILOWATTHOUR.getFactor() / driveConsumption;
                break;
            case 5:
                netConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor() / netConsumption;
                driveConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_KILLOWATHOUR.getFactor() / driveConsumption;
                break;
            case 6:
                netConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() / netConsumption;
                driveConsumption = UnitConversion.KILOWATTHOUR_PER_100KM_TO_MILES_PER_GALLON_EQUIVALENT.getFactor() / driveConsumption;
                break;
            default:
                break;
        }

        // Rounded only after conversion, so each factor is applied to the unrounded value.
        netConsumption = NumberUtils.round(netConsumption, 1L);
        driveConsumption = NumberUtils.round(driveConsumption, 1L);

        // Energy consumption stats:
        float energyConsumed = NumberUtils.roundTo((trip.getNetKwhPer100Km() * Math.round(trip.getDistance()) / 100.0F), 1L);

        // Display consumption stats:
        tvwCardTripConsumption.setText(
                (netConsumption > -9999 ? netConsumption : dash) + " " + consumptionUnitLabels[consumptionUnitId]);
        // The kWh total uses the unconverted ratio and the rounded distance: 15 kWh/100 km over 40
        // km gives 6.0 kWh. The brackets hold the discharge ratio.
        tvwCardTripEConsumptionStats.setText(netConsumption > -9999 ? (netConsumption + " [ " + driveConsumption + " ] " +
                consumptionUnitLabels[consumptionUnitId] + " = " + energyConsumed + " kWh") : dash);

        // Trip note:
        tvwCardTripNote.setText(trip.getNote());

        // If trip note is empty, then set visibility to GONE or VISIBLE otherwise:
        llyCardTripNote.setVisibility(trip.getNote().trim().equals("") ? View.GONE : View.VISIBLE);

        // ListView may pass this same view back as view for a later position.
        return rowTripList;
    }

    /**
     * Only delegates to ArrayAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        // Inform the view of this data set of a change in the data:
        super.notifyDataSetChanged();
    }
}
