/*
 * Decodes a response into five drive readings, lined up by index with the units and parameter
 * descriptions set in the constructor, and formats them as text. getValues() reports what the last
 * update() stored.
 */
package app.obd.motor;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorStatus extends ObdPid {
    private float[] readings = new float[5];

    public MotorStatus() {
        super("21 01");
        units = Arrays.asList("%", "", "", "", "kmh");
        parameters = Arrays.asList(ObdParameter.ACCEL_PEDAL.getDescription(), ObdParameter.BRAKE_LAMP.getDescription(), ObdParameter.BRAKES_ON.getDescription(), ObdParameter.DRIVE_MODE.getDescription(), ObdParameter.SPEED.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {
            {
                for (int i = 0; i < readings.length; i++) {
                    add(readings[i] == (int) readings[i] ? String.format("%d", (int) readings[i]) : String.format("%s", readings[i]));
                }
            }
        };
    }

    @Override
    public String getStateName() {
        return ObdParameter.MOTOR_STATE_1.getDescription();
    }

    @Override
    protected void update() {
        // Rounds to half-steps at one decimal: byte 51 gives 25.5.
        readings[0] = ((float) Math.round(((data.get(21) / 2.0f * 10))) / 10);
        readings[1] = (((data.get(13) & 0x1) == 0x1) ? 1.0f : 0.0f);
        // Inverted sense: this reads 0 when bit 1 of byte 13 is set and 1 when it is clear.
        readings[2] = (((data.get(13) & 0x02) == 0x2) ? 0.0f : 1.0f);
        // drive mode: position of the first set bit in byte 12, 0 if none
        readings[3] = (((data.get(12) & 0x01) == 0x01) ? 1.0f :
                (((data.get(12) & 0x02) == 0x02) ? 2.0f :
                        (((data.get(12) & 0x04) == 0x04) ? 3.0f :
                                (((data.get(12) & 0x08) == 0x08) ? 4.0f :
                                        (((data.get(12) & 0x10) == 0x10) ? 5.0f : 0f)))));
        // Byte 23 is the high byte and byte 22 the low byte, and the value is scaled by 0.0155 and
        // rounded to a whole number: 0x27 and 0x10 give 10000, so 155.
        readings[4] = Math.round(((0x100 * data.get(23) + data.get(22)) * 0.0155));
    }
}
