/*
 * Requests 21 02 and decodes front motor rpm and torque, each as a signed 16-bit little-endian
 * value from the response.
 */
package obd.hybrid;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorStateCommand3 extends ObdPid {

    private float[] values = new float[2];

    public MotorStateCommand3() {
        super("21 02");
        this.units = Arrays.asList("rpm", "Nm");
        this.labels = Arrays.asList(ObdParameter.FRONT_MOTOR_RPM.getDescription(), ObdParameter.FRONT_MOTOR_TORQUE.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>(){{
            for(int i = 0; i < values.length; i++) {
                add( (values[i] == (int)values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]) );
            }
        }};
    }

    @Override
    public String getName() {
        return ObdParameter.MOTOR_STATE_3.getDescription();
    }

    /**
     * The short cast turns sums of 32768 or more negative: byte 16 = 0xF8 and byte 15 = 0x30 give
     * 0xF830, i.e. −2000 rpm. Torque bytes 22 and 21 are read the same way and divided by 10, so
     * 0x03 and 0xE8 give 1000, shown as 100.
     */
    @Override
    protected void parse() {
        // front motor rpm
        values[0] = (short)(dataBytes.get(16) * 256 + dataBytes.get(15));

        // calc front motor torque
        values[1] = ((float)((short)(dataBytes.get(22) * 256 + dataBytes.get(21)))) / 10;
    }

}
