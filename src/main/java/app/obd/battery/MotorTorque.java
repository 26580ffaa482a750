/*
 * Decodes one torque reading from a response, and getValues() prints a whole value without a
 * decimal.
 */
package app.obd.battery;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorTorque extends ObdPid {
	private float[] readings = new float[1];

	public MotorTorque() {
		super("21 02");
		units = Arrays.asList("Nm");
		parameters = Arrays.asList(ObdParameter.FRONT_MOTOR_TORQUE.getDescription());
	}

	@Override
	public ArrayList<String> getValues() {
		return new ArrayList<String>() {{
			for (int i = 0; i < readings.length; i++) {
				add(readings[i] == (int) readings[i] ? String.format("%d", (int) readings[i]) : String.format("%s", readings[i]));
			}
		}};
	}

	@Override
	public String getStateName() {
		return ObdParameter.MOTOR_STATE_1.getDescription();
	}

	@Override
	protected void update() {
		// Byte 14 is the high byte and byte 13 the low byte, and the short cast restores the sign,
		// in tenths: 0xFF and 0x38 give -200, so -20.0.
		readings[0] = ((float) ((short) (data.get(14) * 256 + data.get(13)))) / 10;
	}
}
