/*
 * Reads the auxiliary battery voltage from request 22 01 12 as byte 5 in tenths of a volt, so 142
 * gives 14.2 V.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;

public class AuxBatteryVoltage  extends ObdPid {
    private float value = 0;

    public AuxBatteryVoltage() {
        super("22 01 12");
        units.set(0, "V");
        names.set(0, getPidName());
    }

    @Override
    public ArrayList<String> getDisplayValues() {
        return new ArrayList<String>() {{
            add(String.valueOf(value));
        }};
    }

    @Override
    public String getPidName () {
        return ObdParameter.AUX_BATTERY_VOLTAGE.getDescription();
    }

    @Override
    public boolean isValid () {
        // Accepts 0 to 20 V inclusive; a byte can reach 25.5 V, so raw bytes above 200 fail this
        // check.
        return !(value < 0 || value > 20);
    }

    @Override
    protected void parseResponse() {
        value = response.get(5) / 10f;
    }
}
