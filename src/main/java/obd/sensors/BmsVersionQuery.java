/*
 * Reads the BMS software version from request 22 F1 94 as a 24-bit number and picks from it a
 * display SOC adjustment; both are shown as integers.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class BmsVersionQuery extends ObdPid {
    private int[] values = new int[2];

    public BmsVersionQuery() {
        super("22 F1 94");
        units = Arrays.asList("", "");
        names = Arrays.asList(ObdParameter.BMS_SOFTWARE_VERSION.getDescription(),
                              ObdParameter.BMS_DISPLAY_SOC_ADJUST.getDescription()
        );
    }

    @Override
    public ArrayList<String> getDisplayValues() {
        return new ArrayList<String>() {{
            // The values are ints, so the whole-number test always holds and each one prints with
            // %d.
            for (int i = 0; i < values.length; i++)
                add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
        }};
    }

    @Override
    public String getPidName () { return ObdParameter.BMS_SOFTWARE_VERSION.getDescription();}

    @Override
    protected void parseResponse() {
        // Bytes 14, 15 and 16 combine big-endian, so each step of byte 14 adds 65536.
        values[0] = response.get(14) * 65536 + response.get(15) * 256 + response.get(16);
        // display SOC adjustment depends on the BMS software version
        switch (values[0])
        {
            // These four versions share an adjustment of -5.
            case 5255225:
            case 5386551:
            case 5386808:
            case 5387312:
                values[1]   = -5;
                break;

            case 5387058:
            case 4272176:
                values[1] = -3;
                break;

            // Any version not listed gets -2.
            default:
                values[1] = -2;
        }
    }
}
