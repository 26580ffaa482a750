/*
 * Sends "22 B4 02" and decodes one rpm value in parse, reported as a single string. isValid
 * accepts results from 0 to 20000.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class FrontMotorRpmPid extends ObdPid {
    private int rpm = 0;

    public FrontMotorRpmPid() {
        super("22 B4 02");
        this.units.set(0, "rpm");
        this.labels.set(0, getLabel());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {{ add(String.valueOf(rpm)); }};
    }


    @Override
    public String getLabel() {
        return ObdParameter.FRONT_MOTOR_RPM.getDescription();
    }


    @Override
    public boolean isValid() {
        return rpm >= 0 && rpm <= 20000;
    }


    @Override
    protected void parse() {
        // Two-byte value offset by 32767: bytes 128 and 99 give 32768 + 99 - 32767 = 100 rpm, and
        // smaller raw values come out negative.
        rpm = (response.get(5) * 256) + (response.get(6) - 32767);
    }
}
