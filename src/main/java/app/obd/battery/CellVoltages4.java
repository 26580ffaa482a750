/*
 * Decodes two cell voltages, each one byte divided by 50, from a response to the same request
 * string BatteryHealth uses. It reports them as one comma-separated value under a single "V" unit.
 * Before any update getValues() returns "0.0,0.0".
 */
package app.obd.battery;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;
import app.security.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class CellVoltages4 extends ObdPid {
    private static final String tag = CellVoltages4.class.getName();
    private DebugLogger logger = DebugLogger.getInstance();
    private float[] cellVoltages = new float[2];

    public CellVoltages4() {
        super("22 01 05");
        units = new ArrayList<String>() {{
            add("V");
        }};
        parameters = Arrays.asList(ObdParameter.CELLS_VOLTAGE_4_MAP.getDescription());
    }

    @Override
    public ArrayList<String> getUnits() {
        ArrayList<String> tmp = new ArrayList<>();
        tmp.add("V");
        return tmp;
    }

    @Override
    public ArrayList<String> getValues() {
        ArrayList<String> tmp = new ArrayList<>();
        String cellVoltage = "";

        for (int i = 0; i < cellVoltages.length; i++) {
            // String.valueOf keeps the decimal, so byte 200 prints "4.0". No comma follows the
            // last cell.
            cellVoltage += String.valueOf(cellVoltages[i]);
            if (i + 1 < cellVoltages.length) {
                cellVoltage += ",";
            }
        }

        tmp.add(cellVoltage);
        return tmp;
    }

    @Override
    public String getStateName() {
        return ObdParameter.CELLS_VOLTAGE_4_MAP.getDescription();
    }

    @Override
    protected void update() {
        int data_index = 50;
        // Starting at byte 50, neither 50 nor 51 is a multiple of 9, so the two cells come from
        // bytes 50 and 51 with no skip.
        for (int i = 0; i < cellVoltages.length; i++) {
            // skip two bytes whenever the index is a multiple of 9
            if (data_index % 9 == 0) {
                data_index += 2;
            }
            cellVoltages[i] = ((float) data.get(data_index)) / 50;
            data_index++;
        }
    }
}
