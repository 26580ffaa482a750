/*
 * Decodes a response into 32 cell voltages, each one byte divided by 50, and reports them as a
 * single comma-separated value under one "V" unit. update() overwrites the whole array.
 * getValues() joins what the last update stored, so before any update it returns 32 entries of
 * "0.0".
 */
package app.obd.battery;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;
import app.security.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class CellVoltages1 extends ObdPid {
    private static final String tag = CellVoltages1.class.getName();
    private DebugLogger logger = DebugLogger.getInstance();
    private float[] cellVoltages = new float[32];

    public CellVoltages1() {
        super("22 01 02");
        units = new ArrayList<String>() {{
            add("V");
        }};
        parameters = Arrays.asList(ObdParameter.CELLS_VOLTAGE_1_MAP.getDescription());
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
        return ObdParameter.CELLS_VOLTAGE_1_MAP.getDescription();
    }

    @Override
    protected void update() {
        int data_index = 12;
        // Starting at byte 12, the skip below makes the 32 cells come from bytes 12-17, 20-26,
        // 29-35, 38-44 and 47-51.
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
