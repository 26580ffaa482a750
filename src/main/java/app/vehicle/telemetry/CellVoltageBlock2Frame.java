/*
 * Requests "21 03" and turns the reply into 32 cell voltages, reported under one label as a single
 * comma-separated string. parseFrame fills cellVoltages from response and formatValues reads them,
 * so formatValues shows zeros until a reply has been parsed.
 */
package app.vehicle.telemetry;

import app.obd.pid.ObdParameter;
import app.security.DebugLogger;
import app.vehicle.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class CellVoltageBlock2Frame extends ObdPid {
    private static final String tag = CellVoltageBlock2Frame.class.getName();
    private DebugLogger helper;
    private float[] cellVoltages;

    public CellVoltageBlock2Frame() {
        super("21 03");

        helper = DebugLogger.getInstance();
        cellVoltages = new float[32];
        this.units = new ArrayList<String>() {{add("V");}};
        this.labels = Arrays.asList(ObdParameter.CELLS_VOLTAGE_2_MAP.getDescription());
    }

    @Override
    public ArrayList<String> getUnits() {
        ArrayList<String> units = new ArrayList<>();
        // Returns only the unit "V", not the description held in labels.
        units.add("V");
        return units;
    }

    @Override
    public ArrayList<String> formatValues() {
        ArrayList<String> data = new ArrayList<>();
        String values = "";

        // The values are joined with a comma between each pair and none at the end, giving one
        // string such as "3.9,3.92,...".
        for (int i = 0; i < cellVoltages.length; i++) {
            values = values.concat(String.valueOf(cellVoltages[i]));
            if (i + 1 < cellVoltages.length)
                values = values.concat(",");
        }

        data.add(values);
        return data;
    }

    @Override
    public String getStateName() {
        return ObdParameter.CELLS_VOLTAGE_2_MAP.getDescription();
    }

    @Override
    protected void parseFrame() {
        int cell_id = 0;
        // every multiple of 9 starts a new line: skip it and the byte after it
        for (int i = 9; cell_id < cellVoltages.length; i++) {
            // Indices 9k and 9k+1 are skipped, leaving seven bytes out of every nine: 11–17,
            // 20–26, 29–35 and 38–44, then 47–50 for the last four cells. The response therefore
            // needs at least 51 entries.
            if ((i % 9) == 0) {
                i += 2;
            }
            // Each raw byte is divided by 50, so a byte of 200 reads as 4.0 V.
            cellVoltages[cell_id++] = (float) response.get(i) / 50f;
        }
    }
}
