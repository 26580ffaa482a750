/*
 * Reads state of health from request 22 B0 61 into the inherited float value, as a 16-bit count in
 * hundredths, so 10000 gives 100.0.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.FloatDataRequest;

public class BatterySoh  extends FloatDataRequest {

    public BatterySoh() {
        super("22 B0 61");
        names.set(0, getPidName());
    }

    @Override
    public String getPidName () {
        return ObdParameter.BATTERY_SOH.getDescription();
    }

    @Override
    protected void parseResponse() {
        value = (response.get(5) *256 + response.get(6))/100f; //0.01
    }
}
