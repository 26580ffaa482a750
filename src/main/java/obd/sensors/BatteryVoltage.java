/*
 * Reads pack voltage from request 22 B0 42 as a 16-bit count of quarter volts, and marks readings
 * outside 0 to 500 V as invalid.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;

public class BatteryVoltage  extends ObdPid {
    private float value= 0;

    public BatteryVoltage() {
        super("22 B0 42");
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
            return ObdParameter.BATTERY_VOLTAGE.getDescription();
        }

    @Override
    public boolean isValid () {
        return !(value < 0 || value > 500);
    }

    @Override
    protected void parseResponse() {
        // 1440 gives 360.0 V; the largest raw value, 65535, gives 16383.75 V, which isValid
        // rejects.
        value = (response.get(5) *256 + response.get(6)) * 0.25f;
    }
}
