/*
 * Reads isolation resistance from request 22 B0 45 as a 16-bit count of half ohms, kept as a whole
 * number.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;

public class IsolationResistance  extends ObdPid {
    private int value= 0;

    public IsolationResistance() {
        super("22 B0 45");
        units.set(0, "Ohm");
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
        return ObdParameter.ISOLATION_RESISTANCE.getDescription();
    }

    @Override
    protected void parseResponse() {
        // Math.round rounds halves up, so 1001 halves to 500.5 and is stored as 501.
        value =  Math.round((response.get(5) * 256 + response.get(6)) / 2f); //2
    }
}
