/*
 * Sends "22 B0 B3" and, after parse decodes the lowest and highest cell voltage, getValues emits
 * twelve evenly spaced voltages. They come as one comma-separated string with a single V unit and
 * label.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import app.util.NumberUtils;
import java.util.ArrayList;
import java.util.Arrays;

public class CellVoltage9Pid extends ObdPid {
    private static final String TAG = CellVoltage9Pid.class.getName();
    private float[] values = new float[5];

    public CellVoltage9Pid() {
        super("22 B0 B3");
        units = new ArrayList<String>() {{ add("V"); }};
        labels = Arrays.asList(ObdParameter.CELLS_VOLTAGE_9_MAP.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        ArrayList<String> voltages = new ArrayList<String>();
        String volt = "";

        // 12 evenly spaced values, starting at the lowest cell voltage
        float cellVoltageDifference = (values[1] - values[0])/12;

        // Each of the twelve entries steps a twelfth of the spread above the lowest. A lowest of
        // 3.0 and a highest of 4.2 yield 3.0 through 4.1, one step short of the highest.
        for (int i=0; i<12; i++) {
            volt = volt.concat(String.valueOf(NumberUtils.round(values[0] + (cellVoltageDifference * i),3)));
            if (i+1 < 12) volt = volt.concat(",");
        }

        voltages.add(volt);
        return voltages;
    }

    @Override
    public String getLabel() {
        return ObdParameter.CELLS_VOLTAGE_9_MAP.getDescription();
    }

    @Override
    protected void parse() {

        // Big-endian pair over 2000 plus 1 V: bytes 15 and 160 give 4000/2000 + 1 = 3.0 V.
        values[0] = (((response.get(6) * 256) + response.get(7)) / 2000f) + 1.f; // Lowest cell voltage
        values[1] = (((response.get(8) * 256) + response.get(11)) / 2000f) + 1.f; // Highest cell voltage
        values[2] = (response.get(14) / 2.f) - 40.f;
        values[3] = (response.get(12) / 2.f) - 40.f;
        values[4] = (response.get(13) / 2.f) - 40.f;
    }
}
