package app.vehicle.telemetry;

import app.obd.pid.ObdParameter;
import app.vehicle.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes the reply to request "21 05" into 16 readings, in the order of labels and units.
 */
public class BatteryBlock2Frame extends ObdPid {
    private float[] values;

    public BatteryBlock2Frame() {
        super("21 05");

        // There is one slot per entry in units and labels, filled in that order by parseFrame.
        values = new float[16];
        this.units = Arrays.asList("%", "%", "#", "%", "#", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "#", "#", "\u00baC", "\u00baC");
        this.labels = Arrays.asList(
                ObdParameter.BATTERY_SOC_DISPLAY.getDescription(),
                ObdParameter.BATTERY_SOH.getDescription(),
                ObdParameter.CELL_MAX_DETER_ID.getDescription(),
                ObdParameter.BATTERY_MIN_DETER.getDescription(),
                ObdParameter.CELL_MIN_DETER_ID.getDescription(),
                ObdParameter.MODULE_TEMP_ID_6.getDescription(),
                ObdParameter.MODULE_TEMP_ID_7.getDescription(),
                ObdParameter.MODULE_TEMP_ID_8.getDescription(),
                ObdParameter.MODULE_TEMP_ID_9.getDescription(),
                ObdParameter.MODULE_TEMP_ID_10.getDescription(),
                ObdParameter.MODULE_TEMP_ID_11.getDescription(),
                ObdParameter.MODULE_TEMP_ID_12.getDescription(),
                ObdParameter.MODULE_6_12_MAX_TEMP_ID.getDescription(),
                ObdParameter.MODULE_6_12_MIN_TEMP_ID.getDescription(),
                ObdParameter.BATTERY_HEATER_1_TEMP.getDescription(),
                ObdParameter.BATTERY_HEATER_2_TEMP.getDescription()
        );
    }

    @Override
    public ArrayList<String> formatValues() {
        return new ArrayList<String>() {{
            for (int i = 0; i < values.length; i++) {
                // Whole numbers print without a fraction, so 40.0 becomes "40" while 98.5 stays
                // "98.5".
                add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
            }
        }};
    }

    @Override
    public String getStateName() {
        return ObdParameter.BATTERY_STATE_2.getDescription();
    }

    @Override
    protected void parseFrame() {
        // Each write advances i, so statement order sets the column order. It also sets the fixed
        // indexes that the module scans below rely on.
        int i = 0;

        // displayed battery state of charge in %
        values[i++] = Math.round(response.get(44) / 2f * 10) / 10f;

        // battery SOH in %
        values[i++] = Math.round((response.get(38) * 256) + response.get(39)) / 10f;

        // cell with highest deterioration id
        values[i++] = response.get(40);

        // battery min deterioration in %
        values[i++] = Math.round((response.get(41) * 256) + response.get(42)) / 10f;

        // cell with lowest deterioration id
        values[i++] = response.get(43);

        // battery module 6 temperature
        values[i++] = response.get(16).byteValue();

        // battery module 7 temperature
        values[i++] = response.get(17).byteValue();

        // battery module 8 temperature
        values[i++] = response.get(20).byteValue();

        // battery module 9 temperature
        values[i++] = response.get(21).byteValue();

        // battery module 10 temperature
        values[i++] = response.get(22).byteValue();

        // battery module 11 temperature
        values[i++] = response.get(23).byteValue();

        // battery module 12 temperature
        values[i++] = response.get(24).byteValue();

        // find the module with the highest temperature
        values[i] = 5;
        // values[5] to values[11] hold modules 6 to 12. values[i] holds the index of the warmest
        // one seen, and ties keep the earliest.
        for (int j = 6; j < 12; j++) {
            if (values[j] > values[(int) values[i]]) {
                values[i] = j;
            }
        }
        // Subtracting 4 maps index 5..11 to 1..7, so index 8 gives 4.
        values[i++] -= 4;

        // find the module with the lowest temperature
        values[i] = 5;
        // Same scan for the coldest module, and ties keep the earliest.
        for (int j = 6; j < 12; j++) {
            if (values[j] < values[(int) values[i]]) {
                values[i] = j;
            }
        }
        // Index 5..11 becomes 1..7, as above.
        values[i++] -= 4;

        // battery heater 1 temperature
        values[i++] = response.get(34).byteValue();

        // battery heater 2 temperature
        values[i++] = response.get(35).byteValue();
    }
}
