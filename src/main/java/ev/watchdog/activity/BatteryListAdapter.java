/*
 * Fills list rows from VehicleStatus records. Type 1 uses the capacity row layout and every other
 * type uses the charge layout. Each row's colour strip is chosen by type and weekday. Distances
 * and temperatures follow ConfigActivity's unit system, charges follow its charge unit, and
 * missing or non-positive readings show the dash text.
 */
package ev.watchdog.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.vehicle.codes.UnitConversion;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.VehicleStatus;
import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;

import ev.watchdog.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class BatteryListAdapter extends ArrayAdapter<VehicleStatus> {

    private static final String TAG = BatteryListAdapter.class.getName();

    /**
     * Each palette has seven entries, indexed by the timestamp's weekday (0 to 6); type 2 uses
     * blue, type 3 red, all others green.
     */
    private static final String[] greenColors = new String[] {
            "#2c5026", "#2c6526", "#2c7826", "#468f26", "#64a926", "#71cd23", "#a6cc4c" };
    private static final String[] redColors = new String[] {
            "#661915", "#80201a", "#99261f", "#b32c24", "#cc322a", "#e6392f", "#ff3f34" };
    private static final String[] blueColors = new String[] {
            "#162837", "#1d354a", "#25425c", "#2c4f6e", "#335c81", "#3a6a93", "#4277a6" };
    private static final String[] yellowColors = new String[] {
            "#dbc300", "#bda800", "#dbc300", "#bda800", "#dbc300", "#bda800", "#dbc300" };

    private DebugLogger logger = DebugLogger.getInstance();
    /**
     * Field initializers run after the super constructor returns, so getContext() already holds
     * the activity here.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    private final Activity activity;
    private List<VehicleStatus> items;

    public BatteryListAdapter(Activity activity, List<VehicleStatus> items) {

        super(activity, R.layout.row_battery_list_capacity, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {

        // type 1 uses the capacity layout and every other value uses the charge layout.
        // This must stay in step with getViewTypeCount so recycled rows keep the right layout.
        return (items.get(position).getType() == 1 ? 0 : 1);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        VehicleStatus item = items.get(position);

        // Only new rows are inflated; recycled rows are reused as they are, which holds because
        // the view type decides which layout a recycled row came from.
        if (row == null) {
            final int rowLayout = getItemViewType(position) == 0 ? R.layout.row_battery_list_capacity : R.layout.row_battery_list_charge;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(rowLayout, null);
        }

        TextView tvwDate = row.findViewById(R.id.tvwCardBattDate);
        TextView tvwOdometer = row.findViewById(R.id.tvwCardBattOdometter);
        TextView tvwCapacity = row.findViewById(R.id.tvwCardBattCapacity);
        TextView tvwCharge = row.findViewById(R.id.tvwCardBattCharge);
        TextView tvwVoltage = row.findViewById(R.id.tvwCardBattVoltage);
        TextView tvwCellsVoltage = row.findViewById(R.id.tvwCardBattCellsVoltage);
        TextView tvwCellsTemperature = row.findViewById(R.id.tvwCardBatteryModulesTemperature);

        int unit = ConfigActivity.getUnitSystem();
        // Unit 0 keeps kilometres with factor 1, e.g. 12345.6 rounds to 12346 km; any other unit
        // applies the kilometre-to-mile factor.
        float factor = (unit == 0 ? 1f : (float)UnitConversion.KILOMETER_TO_MILE.getFactor());

        String color;
        if (item.getType() == 2) {
            color = blueColors[item.getTimestamp().getDay() % 7];
            ViewGroup parentLayout = (ViewGroup)row;
            // Colours the first child of the row's first child, so both row layouts must nest
            // their strip that way.
            ViewGroup verticalLayout = (ViewGroup) parentLayout.getChildAt(0);
            View firstChild = verticalLayout.getChildAt(0);

            firstChild.setBackgroundColor(Color.parseColor(color));
        }
        else if (item.getType() == 3) {
            color = redColors[item.getTimestamp().getDay() % 7];
            ViewGroup parentLayout = (ViewGroup)row;
            ViewGroup verticalLayout = (ViewGroup) parentLayout.getChildAt(0);
            View firstChild = verticalLayout.getChildAt(0);

            firstChild.setBackgroundColor(Color.parseColor(color));
        }
        else {
            color = greenColors[item.getTimestamp().getDay() % 7];
            ViewGroup parentLayout = (ViewGroup)row;
            ViewGroup verticalLayout = (ViewGroup) parentLayout.getChildAt(0);
            View firstChild = verticalLayout.getChildAt(0);

            firstChild.setBackgroundColor(Color.parseColor(color));
        }

        int chargeUnit = ConfigActivity.getChargeUnit();
        String[] chargeUnitsItems = activity.getResources().getStringArray(R.array.pref_other_preferred_charge_units_items);

        String missingValue = getContext().getString(R.string.text_dash);
        VehicleModel vehicleModel = item.getBatteryType();
        // The pattern uses the default locale and time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getTimestamp());
        tvwDate.setText(date);
        tvwOdometer.setText(String.valueOf(Math.round(item.getOdometer() * factor))+" "+(unit == 0 ? "km" : "mi"));
        // When chargeUnit is not 0, Ah is converted with VehicleSpecs.getNominalVoltage/1000. Example: 100
        // Ah at 360 gives 36.0. chargeUnit also indexes chargeUnitsItems, so it must stay within
        // that array.
        float capacity = NumberUtils.roundDecimals(item.getCapacity() * (chargeUnit == 0 ? 1f : VehicleSpecs.getNominalVoltage(vehicleModel) / 1000f), 1);
        // Type 1 puts capacity on a new line under SoH and the charge row joins with " = "; other
        // types swap the two separators.
        tvwCapacity.setText(item.getSoh()+"%"+(item.getType() == 1 ? "\n" : " = ")+(capacity > 0 ? capacity : missingValue)+chargeUnitsItems[chargeUnit]);
        float charge = NumberUtils.roundDecimals(item.getCharge() * (chargeUnit == 0 ? 1f : VehicleSpecs.getNominalVoltage(vehicleModel) / 1000f), 1);
        tvwCharge.setText(item.getSoc()+"%"+(item.getType() != 1 ? "\n" : " = ")+(charge > 0 ? charge : missingValue)+chargeUnitsItems[chargeUnit]);
        float voltage = item.getVoltage();
        // A missing cell value defaults to -9999, which fails the > 0 check and shows the dash;
        // present values are rounded to 3 decimals.
        float voltage_min = NumberUtils.roundDecimals(NumberUtils.valueOrDefault(item.getValue(ObdParameter.CELL_MIN_VOLTAGE.name()), -9999), 3);
        float voltage_max = NumberUtils.roundDecimals(NumberUtils.valueOrDefault(item.getValue(ObdParameter.CELL_MAX_VOLTAGE.name()), -9999), 3);
        int temp_min = NumberUtils.parseIntOrDefault(item.getValue(ObdParameter.BATTERY_MIN_TEMP.name()), -9999);
        int temp_max = NumberUtils.parseIntOrDefault(item.getValue(ObdParameter.BATTERY_MAX_TEMP.name()), -9999);
        tvwVoltage.setText((voltage > 0 ? String.valueOf(voltage) : missingValue)+"V");
        tvwCellsVoltage.setText("[ "+(voltage_min > 0 ? String.valueOf(voltage_min) : missingValue)+
                                " : "+(voltage_max > 0 ? String.valueOf(voltage_max) : missingValue)+" ] V");
        // Converted only when present and not metric, e.g. 25 becomes 77.
        if (temp_min != -9999 && unit != 0) temp_min = Math.round(temp_min * 9f / 5f + 32f);
        if (temp_max != -9999 && unit != 0) temp_max = Math.round(temp_max * 9f / 5f + 32f);
        String temperatureUnit = (unit == 0 ? "\u00BAC" : "\u00BAF");
        // MG_ZS_EV_44_5KWH shows the maximum temperature alone; other models show "[ min : max ]".
        tvwCellsTemperature.setText(vehicleModel == VehicleModel.MG_ZS_EV_44_5KWH ? ((temp_max != -9999 ? temp_max : missingValue)+" "+temperatureUnit) :
                "[ "+(temp_min != -9999 ? temp_min : missingValue)+
                " : "+(temp_max != -9999 ? temp_max : missingValue)+" ] "+temperatureUnit);

        return  row;
    }

    @Override
    public int getViewTypeCount() {

        // Must match the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
}
