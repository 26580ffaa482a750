/*
 * Reads battery temperature from request 22 B0 56, where byte 5 is in half degrees offset by 40,
 * and keeps it as a whole number.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;

public class BatteryTemp  extends ObdPid {
    private int value= 0;

    public BatteryTemp() {
        super("22 B0 56");
        units.set(0, "ºC");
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
        return ObdParameter.BATTERY_TEMP.getDescription();
    }

    @Override
    protected void parseResponse() {
        // Math.round rounds halves up, so 130 gives 25 and 131 gives 25.5, stored as 26.
        value =  Math.round(response.get(5) / 2f - 40); //2
    }
}
