/*
 * Requests 21 00 and decodes three flags from the response, brake lamp, brakes on and a drive mode
 * number, each returned as integer text in label order.
 */
package obd.hybrid;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorStateCommand1 extends ObdPid {

    private float[] values = new float[3];

    public MotorStateCommand1() {
        super("21 00");
        this.units = Arrays.asList("", "", "");
        this.labels = Arrays.asList(ObdParameter.BRAKE_LAMP.getDescription(), ObdParameter.BRAKES_ON.getDescription(), ObdParameter.DRIVE_MODE.getDescription());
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
        return ObdParameter.MOTOR_STATE_1.getDescription();
    }

    /**
     * Bit 0 of byte 16 sets the lamp flag, while bit 1 of byte 16 yields 0 when set and 1 when
     * clear. Drive mode is the lowest set bit among bits 0–4 of byte 14, as 1–5, e.g. 0x0C gives
     * 3; with none set it is 0.
     */
    @Override
    protected void parse() {
        // Brake Lamps
        values[0] = ((dataBytes.get(16) & 1) == 1) ? 1 : 0;

        // Brakes ON
        values[1] = ((dataBytes.get(16) & 2) == 2) ? 0 : 1;

        // Drive Mode
        values[2] = ((dataBytes.get(14) & 1) == 1) ? 1 :
                    ((dataBytes.get(14) & 2) == 2) ? 2 :
                    ((dataBytes.get(14) & 4) == 4) ? 3 :
                    ((dataBytes.get(14) & 8) == 8) ? 4 :
                    ((dataBytes.get(14) & 16) == 16) ? 5 : 0;
    }

}
