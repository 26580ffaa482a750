/*
 * Decodes a response into 33 battery readings and renders them as text, with units and parameter
 * descriptions held at the same indices as the readings array. update() fills most readings
 * straight from bytes in data, then derives others from readings it has already set, so its
 * statements depend on their order. Those derived values are the module indices, the cell voltage
 * spread and mean, and the totals.
 */
package app.obd.battery;

import app.obd.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class BatteryStatus extends ObdPid {
    /**
     * Index i pairs with units.get(i) and parameters.get(i), so a new reading must go into all
     * three at the same position.
     */
    private float[] readings = new float[33];

    public BatteryStatus() {
        super("22 01 01");

        units = Arrays.asList("%", "\u00baC", "A", "V", "#", "V", "#", "V",
                "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC",
                "#", "#", "kW", "kW", "V", "V", "V", "V",
                "%", "Ohm", "Ah", "Ah", "Ah", "kWh", "kWh",
                "kWh", "s", "rpm", "");
        parameters = Arrays.asList(ObdParameter.BATTERY_SOC.getDescription(), ObdParameter.BATTERY_INLET_TEMP.getDescription(), ObdParameter.BATTERY_CURRENT.getDescription(), ObdParameter.BATTERY_VOLTAGE.getDescription(),
                ObdParameter.CELL_MAX_VOLTAGE_ID.getDescription(), ObdParameter.CELL_MAX_VOLTAGE.getDescription(), ObdParameter.CELL_MIN_VOLTAGE_ID.getDescription(), ObdParameter.CELL_MIN_VOLTAGE.getDescription(),
                ObdParameter.BATTERY_MAX_TEMP.getDescription(), ObdParameter.BATTERY_MIN_TEMP.getDescription(), ObdParameter.MODULE_TEMP_ID_1.getDescription(), ObdParameter.MODULE_TEMP_ID_2.getDescription(),
                ObdParameter.MODULE_TEMP_ID_3.getDescription(), ObdParameter.MODULE_TEMP_ID_4.getDescription(), ObdParameter.MODULE_1_5_MAX_TEMP_ID.getDescription(), ObdParameter.MODULE_1_5_MIN_TEMP_ID.getDescription(),
                ObdParameter.BATTERY_MAX_IN_POWER.getDescription(), ObdParameter.BATTERY_MAX_OUT_POWER.getDescription(), ObdParameter.CELL_MAX_DIF_VOLT.getDescription(), ObdParameter.TARGET_CELL_VOLTAGE.getDescription(),
                ObdParameter.AUX_BATTERY_VOLTAGE.getDescription(), ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY.getDescription(), ObdParameter.BATTERY_COOL_FAN_PWM_OUT.getDescription(),
                ObdParameter.ISOLATION_RESISTANCE.getDescription(), ObdParameter.BATTERY_CHARGED_CURRENT.getDescription(), ObdParameter.BATTERY_DISCHARGED_CURRENT.getDescription(), ObdParameter.BATTERY_USAGE_CURRENT.getDescription(),
                ObdParameter.BATTERY_CHARGED_ENERGY.getDescription(), ObdParameter.BATTERY_DISCHARGED_ENERGY.getDescription(), ObdParameter.BATTERY_USAGE_ENERGY.getDescription(), ObdParameter.BATTERY_OPERATING_TIME.getDescription(),
                ObdParameter.FRONT_MOTOR_RPM.getDescription(), ObdParameter.BMS_STATUS.getDescription());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {
            {
                for (int i = 0; i < readings.length; i++) {
                    // Integer-valued readings print without a decimal, so 360.0 gives "360" and
                    // -1.0 gives "-1".
                    add(readings[i] == (int) readings[i] ? String.format("%d", (int) readings[i]) : String.format("%s", readings[i]));
                }
            }
        };
    }

    @Override
    public String getStateName() {
        return ObdParameter.BATTERY_STATE_1.getDescription();
    }

    @Override
    protected void update() {
        // Rounds to half-steps at one decimal: byte 151 gives 75.5.
        readings[0] = ((float) Math.round(data.get(12) / 2.0f * 10)) / 10;
        // byteValue() keeps the low 8 bits as a signed value, so 246 reads as -10, and the same
        // holds for readings 8 to 13.
        readings[1] = (data.get(34).byteValue());
        // Signed high byte times 256 plus the low byte, in tenths: 0xFF and 0xF6 give -256 + 246 =
        // -10, so -1.0.
        readings[2] = ((float) (0x100 * data.get(20).byteValue() + data.get(21)) / 10);
        // Scaling by 10 and then dividing by 100 leaves the 16-bit value in tenths: 0x0E and 0x10
        // give 3600, so 360.0.
        readings[3] = ((float) Math.round((0x100 * data.get(22) + data.get(23)) * 10) / 100);
        readings[4] = (data.get(38));
        // Byte divided by 50: 200 gives 4.0.
        readings[5] = ((float) (data.get(35))) / 50;
        readings[6] = (data.get(40));
        readings[7] = ((float) (data.get(39))) / 50;
        readings[8] = (data.get(24).byteValue());
        readings[9] = (data.get(25).byteValue());
        readings[10] = (data.get(26).byteValue());
        readings[11] = (data.get(29).byteValue());
        readings[12] = (data.get(30).byteValue());
        readings[13] = (data.get(31).byteValue());
        // index of the highest module temperature among readings[10..13]
        readings[14] = (10);
        // The strict comparison keeps the first module on ties: temperatures 20, 22, 22, 21 give
        // index 11, then module 2. This loop needs readings 10 to 13 already set above.
        for (int i = 11; i < 14; i++) {
            if (readings[i] > readings[(int) readings[14]]) {
                readings[14] = i;
            }
        }
        // Turns index 10..13 into module number 1..4.
        readings[14] -= 9;

        // index of the lowest module temperature among readings[10..13]
        readings[15] = (10);
        for (int i = 11; i < 14; i++) {
            if (readings[i] < readings[(int) readings[15]]) {
                readings[15] = i;
            }
        }
        readings[15] -= 9;
        // The 16-bit value is divided by 100 and rounded to one decimal: 9876 gives 987.6, then
        // 988, then 98.8.
        readings[16] = (float) Math.round((0x100 * data.get(13) + data.get(14)) / 10.0f) / 10;
        readings[17] = (float) Math.round((0x100 * data.get(15) + data.get(16)) / 10.0f) / 10;
        // Depends on readings 5 and 7 from this same update. With 4.0 and 3.8 the spread is about
        // 0.2 and the mean about 3.9.
        readings[18] = readings[5] - readings[7];

        readings[19] = (readings[5] + readings[7]) / 2;

        readings[20] = ((float) data.get(43)) / 10;
        readings[21] = (0x100 * data.get(71)) + data.get(74);
        // Zero when byte 41 is 0. Otherwise byte 42 times 60 / 7200 * 100, rounded, so 120 gives
        // 100.
        readings[22] = (data.get(41) == 0) ? 0 : Math.round((float) data.get(42) * 60 / 7200 * 100);
        readings[23] = (0x100 * data.get(79)) + data.get(80);
        // Four bytes combined big-endian and divided by 10. Bytes 45 and 46 are not read.
        readings[24] = (0x1000000 * data.get(44)
                + 0x10000 * data.get(47)
                + 0x100 * data.get(48)
                + data.get(49))
                / 10.0f;
        readings[25] = (0x1000000 * data.get(50)
                        + 0x10000 * data.get(51)
                        + 0x100 * data.get(52)
                        + data.get(53)
        )
                / 10.0f;
        // A sum of the two readings just above, not a value read from the response; reading 29
        // follows the same pattern for the energies.
        readings[26] = readings[24] + readings[25];
        readings[27] = (0x1000000 * data.get(56)
                        + 0x10000 * data.get(57)
                        + 0x100 * data.get(58)
                        + data.get(59)
        )
                / 10.0f;
        readings[28] = (0x1000000 * data.get(60)
                + 0x10000 * data.get(61)
                + 0x100 * data.get(62)
                + data.get(65))
                / 10.0f;
        readings[29] = readings[27] + readings[28];
        readings[30] = 0x1000000 * data.get(66)
                + 0x10000 * data.get(67)
                + 0x100 * data.get(68)
                + data.get(69);
        readings[31] = (0x100 * data.get(75)) + data.get(76);
        // Bit 0 of byte 17 adds 1 and bit 2 of byte 70 adds 2, so the result runs from 0 to 3, and
        // both set gives 3.
        readings[32] = (((data.get(17) & 0x01) == 0x01) ? 1 : 0) + (((data.get(70) & 0x04) == 0x04) ? 2 : 0);
    }
}
