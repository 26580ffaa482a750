/*
 * Reads the lowest cell voltage and the number of the cell that holds it from request 22 B0 59.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class CellMinVoltage  extends ObdPid {
    private float[] values = new float[2];

    public CellMinVoltage() {
        super("22 B0 59");
        units = Arrays.asList("", "");
        names = Arrays.asList(ObdParameter.CELL_MIN_VOLTAGE.getDescription(),
                              ObdParameter.CELL_MIN_VOLTAGE_ID.getDescription());
    }

    @Override
    public ArrayList<String> getDisplayValues()
    {
        return new ArrayList<String>() {{
                // A whole-volt reading such as 3.0 prints as 3, because whole numbers drop their
                // decimal part.
                for (int i = 0; i < values.length; i ++)
                add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
        }};
    }

	@Override
    public String getPidName () {
        return ObdParameter.CELL_MIN_VOLTAGE.getDescription();
    }

    @Override
    protected void parseResponse() {
        // Bytes 5 and 6 give millivolts, so 3700 gives 3.7 V.
        values[0] =  (response.get(5) *256 + response.get(6)) / 1000f; //0.001
        values[1] =  response.get(7);
    }
}
