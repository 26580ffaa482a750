/*
 * Decodes a response into seven battery readings and renders them as text. The constructor lines
 * up units and parameter descriptions with the readings array by index. update() overwrites every
 * reading from bytes in data, and getValues() formats what the last update stored, so before any
 * update each value prints as "0".
 */
package app.obd.battery;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class BatteryHealth extends ObdPid {
    private float[] readings = new float[7];

    public BatteryHealth() {
        super("22 01 05");

        units = Arrays.asList("%", "%", "#", "%", "#", "\u00baC", "\u00baC");
        parameters = Arrays.asList(ObdParameter.BATTERY_SOC_DISPLAY.getDescription(), ObdParameter.BATTERY_SOH.getDescription(), ObdParameter.CELL_MAX_DETER_ID.getDescription(), ObdParameter.BATTERY_MIN_DETER.getDescription(),
                ObdParameter.CELL_MIN_DETER_ID.getDescription(), ObdParameter.BATTERY_HEATER_1_TEMP.getDescription(), ObdParameter.BATTERY_HEATER_2_TEMP.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {
            {
                for (int i = 0; i < readings.length; i++) {
                    // Whole values print without a decimal and others go through Float.toString,
                    // so 100.0 gives "100" and 75.5 gives "75.5".
                    add(readings[i] == (int) readings[i] ? String.format("%d", (int) readings[i]) : String.format("%s", readings[i]));
                }
            }
        };
    }

    @Override
    public String getStateName() {
        return ObdParameter.BATTERY_STATE_2.getDescription();
    }

    @Override
    protected void update() {
        readings[0] = ((float) Math.round(data.get(47) / 2.0f * 10)) / 10;
        // Big-endian 16-bit value in tenths: bytes 0x03 and 0xE8 give 1000, so 100.0.
        readings[1] = ((float) Math.round((0x100 * data.get(39)) + data.get(40)) / 10);
        readings[2] = (data.get(41));
        readings[3] = ((float) Math.round((0x100 * data.get(42)) + data.get(43)) / 10);
        readings[4] = (data.get(44));
        // byteValue() keeps the low 8 bits as a signed value, so 246 reads as -10.
        readings[5] = (data.get(34).byteValue());
        readings[6] = (data.get(35).byteValue());
    }
}
