/*
 * Reads state of charge from request 22 B0 46 into the inherited float value, as a 16-bit count in
 * tenths, so 900 gives 90.0.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.FloatDataRequest;

public class BatterySoc  extends FloatDataRequest {

    public BatterySoc() {
        super("22 B0 46");
        names.set(0, getPidName());
    }

    @Override
    public String getPidName () {
        return ObdParameter.BATTERY_SOC.getDescription();
    }

    @Override
    protected void parseResponse() {
        value = (response.get(5) *256 + response.get(6))/10f; //0.1
    }
}
