/*
 * Requests "21 02" and decodes two front-motor readings, speed and torque, from byte pairs in the
 * reply. Each pair is stored low byte first. formatValues prints the two readings in label order.
 */
package app.vehicle.telemetry;

import app.obd.pid.ObdParameter;
import app.vehicle.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class MotorBlock1Frame extends ObdPid {
    private float[] values;

    public MotorBlock1Frame() {
        super("21 02");

        values = new float[2];
        this.units = Arrays.asList("rpm", "Nm");
        this.labels = Arrays.asList(ObdParameter.FRONT_MOTOR_RPM.getDescription(),
                ObdParameter.FRONT_MOTOR_TORQUE.getDescription());
    }

    @Override
    public ArrayList<String> formatValues() {
        return new ArrayList<String>() {{
            for (int i = 0; i < values.length; i++) {
                // Whole numbers print without a decimal point, so 1500.0 becomes "1500" while
                // -100.5 stays "-100.5".
                add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
            }
        }};
    }

    @Override
    public String getStateName() {
        return ObdParameter.MOTOR_STATE_1.getDescription();
    }

    /**
     * Byte 12 is the high byte of rpm, which is read as unsigned from 0 to 65535. Torque is cast
     * to short so it can be negative: bytes 13=0x18 and 14=0xFC give -1000, which becomes -100.0
     * Nm.
     */
    @Override
    protected void parseFrame() {
        // front motor rpm
        values[0] = response.get(12) * 256 + response.get(11);

        // front motor torque
        values[1] = (short) ((response.get(14) * 256) + response.get(13)) / 10f;
    }
}
