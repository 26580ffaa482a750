/*
 * Reads pack current from request 22 B0 43 as a 16-bit value offset by 40000, in steps of 0.025 A.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;

public class BatteryCurrent  extends ObdPid {
    private float value = 0;

    public BatteryCurrent() {
        super("22 B0 43");
        units.set(0, "A");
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
        return ObdParameter.BATTERY_CURRENT.getDescription();
    }

    @Override
    protected void parseResponse() {
        // A raw 40000 gives 0 A and 40400 gives 10 A; raw values below 40000 come out negative.
        value = (response.get(5) *256 + response.get(6) - 40000) * 0.25f / 10f;
    }
}
