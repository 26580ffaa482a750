/*
 * Sends "22 B4 05" and reports the front motor temperature in degrees C as one string, decoded
 * from a single response byte.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class FrontMotorTempPid extends ObdPid {
    private int motorTemp = 0;

    public FrontMotorTempPid() {
        super("22 B4 05");
        this.units.set(0, "\u00baC");
        this.labels.set(0, getLabel());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {{ add(String.valueOf(motorTemp)); }};
    }

    @Override
    public String getLabel() {
        return ObdParameter.FRONT_MOTOR_TEMPERATURE.getDescription();
    }


    @Override
    protected void parse() {
        // Whole degrees with a 40 degree offset: byte 65 gives 25, byte 0 gives -40.
        motorTemp = response.get(5) - 40;
    }
}
