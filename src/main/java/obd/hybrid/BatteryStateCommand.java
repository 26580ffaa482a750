/*
 * Requests 21 05 and decodes battery readings from fixed offsets of the response bytes into
 * sixteen floats. Each float pairs by index with the units and labels set in the constructor, so
 * the three lists must keep the same order. parse fills the array and getValues turns each entry
 * into text, so parse has to run first; before that every entry reads 0.
 */
package obd.hybrid;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class BatteryStateCommand extends ObdPid {

    private float[] values = new float[16];

    public BatteryStateCommand() {
        super("21 05");
        this.units = Arrays.asList("%", "%", "#", "%", "#", "ºC", "ºC", "ºC", "ºC", "ºC", "ºC", "ºC", "#", "#", "ºC", "ºC");
        this.labels = Arrays.asList(ObdParameter.BATTERY_SOC_DISPLAY.getDescription(),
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
                ObdParameter.BATTERY_HEATER_2_TEMP.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>(){{
            for(int i = 0; i < values.length; i++) {
                // Whole numbers print without a decimal point, e.g. 7.0 becomes "7", while 45.5
                // stays "45.5".
                add( (values[i] == (int)values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]) );
            }
        }};
    }

    @Override
    public String getName() {
        return ObdParameter.BATTERY_STATE_2.getDescription();
    }

    /**
     * Reads indexes up to 44, so dataBytes needs at least 45 entries or get throws. SOC is byte 44
     * halved and rounded to one decimal, e.g. 91 gives 45.5. SOH is 110 minus bytes 38–39 as a
     * 16-bit value over 10, capped at 100: 0x03 0x20 is 800, giving 110 − 80 = 30. Temperatures
     * use byteValue, so bytes above 127 read negative, e.g. 250 becomes −6.
     */
    @Override
    protected void parse() {
        // soc display
        values[0] = ((float) Math.round(((float) dataBytes.get(44)) / 2 * 10)) / 10;

        // soh
        values[1] = Math.min(100, 110 - (((float) Math.round(dataBytes.get(38) * 256 + dataBytes.get(39)) / 10)));

        // cell max deter id
        values[2] = dataBytes.get(40);

        // cell min deter
        values[3] = ((float) Math.round(dataBytes.get(41) * 256 + dataBytes.get(42))) / 10;

        // cell min deter id
        values[4] = dataBytes.get(43);

        // cell temp id 6 (signed byte)
        values[5] = dataBytes.get(16).byteValue();

        // cell temp id 7
        values[6] = dataBytes.get(17).byteValue();

        // cell temp id 8
        values[7] = dataBytes.get(20).byteValue();

        // cell temp id 9
        values[8] = dataBytes.get(21).byteValue();

        // cell temp id 10
        values[9] = dataBytes.get(22).byteValue();

        // cell temp id 11
        values[10] = dataBytes.get(23).byteValue();

        // cell temp id 12
        values[11] = dataBytes.get(24).byteValue();

        // cell temp max id
        values[12] = 5;
        // Scans entries 6 to 11 against a start at index 5 for the highest temperature; the strict
        // > keeps the lowest index on ties.
        for (int i = 6; i < 12; i++) {
            // values[12] holds the array index of the current maximum here, cast back to int to
            // look it up.
            if (values[i] > values[(int) values[12]]) {
                values[12] = i;
            }
        }
        // Shifts the array index down by 4, so a maximum at index 7 is reported as 3.
        values[12] -= 4;

        // cell temp min id
        values[13] = 5;
        // Same scan for the lowest temperature; ties again keep the lowest index.
        for (int i = 6; i < 12; i++) {
            if (values[i] < values[(int) values[13]]) {
                values[13] = i;
            }
        }
        // Same shift, so indexes 5 to 11 become 1 to 7.
        values[13] -= 4;

        // heater 1
        values[14] = dataBytes.get(34).byteValue();

        // heater 2
        values[15] = dataBytes.get(35).byteValue();
    }

}
