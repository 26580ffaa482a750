/*
 * Decodes the reply to request 22 01 05 into seven battery readings and renders them as strings.
 * parseResponse fills the values array from fixed reply bytes, and getDisplayValues reads it, so
 * every entry shows 0 until a reply is parsed. The names and units lists follow the same order as
 * values.
 */
package obd.battery;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class BatteryDetailStatus extends ObdPid {
    private float[] values = new float[7];

    public BatteryDetailStatus() {
        super("22 01 05");
        units = Arrays.asList("%", "%", "#", "%", "#", "ºC", "ºC");
        names = Arrays.asList(ObdParameter.BATTERY_SOC_DISPLAY.getDescription(),
                              ObdParameter.BATTERY_SOH.getDescription(),
                              ObdParameter.CELL_MAX_DETER_ID.getDescription(),
                              ObdParameter.BATTERY_MIN_DETER.getDescription(),
                              ObdParameter.CELL_MIN_DETER_ID.getDescription(),
                              ObdParameter.BATTERY_HEATER_1_TEMP.getDescription(),
                              ObdParameter.BATTERY_HEATER_2_TEMP.getDescription()
        );


    }

    @Override
    public ArrayList<String> getDisplayValues() {
        // Whole numbers print without a decimal part, so 95.0 shows as 95 and 95.5 shows as 95.5.
        return new ArrayList<String>() {{

                for (int i = 0; i < values.length; i ++)
                    add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
        }};
    }

    @Override
    public String getPidName () { return ObdParameter.BATTERY_STATE_2.getDescription();}

    @Override
    protected void parseResponse() {
        // Byte 47 counts half percent and is kept to one decimal, so 191 gives 95.5.
        values[0] = Math.round(response.get(47)/2f * 10)/10f;
        values[1] = Math.round(response.get(39) * 256 + response.get(40))/10f;
        values[2] = response.get(41);
        values[3] = Math.round(response.get(42) * 256 + response.get(43))/10f;
        values[4] = response.get(44);
        // byteValue reads the byte as signed, so 246 becomes -10 ºC.
        values[5] = response.get(34).byteValue();
        values[6] = response.get(35).byteValue();

    }
}
