/*
 * Sends "22 B4 01" and reports one torque value in Nm as a string, decoded from two response bytes
 * in parse.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class FrontMotorTorquePid extends ObdPid {
    private float torque = 0.f;

    public FrontMotorTorquePid() {
        super("22 B4 01");
        this.units.set(0, "Nm");
        this.labels.set(0, getLabel());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {{ add(String.valueOf(torque)); }};
    }

    @Override
    public String getLabel() {
        return ObdParameter.FRONT_MOTOR_TORQUE.getDescription();
    }

    @Override
    protected void parse() {
        // Same 32767 offset as the rpm reading, then tenths: bytes 128 and 99 give 100 / 10 = 10.0
        // Nm, and lower raw values give negative torque.
        torque = ((response.get(5) * 256) + (response.get(6) - 32767)) / 10.f;
    }
}
