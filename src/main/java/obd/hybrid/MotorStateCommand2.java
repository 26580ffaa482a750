/*
 * Requests 21 01 and decodes an accelerator percentage and a speed from bytes 16 and 17 of the
 * response.
 */
package obd.hybrid;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorStateCommand2 extends ObdPid {

    private float[] values = new float[2];

    public MotorStateCommand2() {
        super("21 01");
        this.units = Arrays.asList("%", "km/h");
        this.labels = Arrays.asList(ObdParameter.ACCEL_PEDAL.getDescription(), ObdParameter.SPEED.getDescription());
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
        return ObdParameter.MOTOR_STATE_2.getDescription();
    }

    /**
     * The pedal byte is halved and rounded to one decimal, e.g. 201 gives 100.5; speed is byte 17
     * unchanged, so it always prints as a whole number.
     */
    @Override
    protected void parse() {
        // accel pedal
        values[0] = ((float) Math.round((((float) dataBytes.get(16)) / 2) * 10)) / 10;

        // speed
        values[1] = dataBytes.get(17);
    }

}
