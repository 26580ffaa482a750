/*
 * Decodes the reply to request 22 01 01 into 33 battery, cell, module and counter readings.
 * parseResponse fills values from fixed reply positions, and getDisplayValues formats them in the
 * same order as the names and units lists. Some slots are worked out from earlier ones in the same
 * pass (module max and min numbers, cell spread and midpoint, totals), so the slots they read must
 * be filled first.
 */
package obd.battery;

import app.obd.pid.ObdParameter;
import obd.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtendedBatteryStatus  extends ObdPid {
    private float[] values = new float[33];


    public ExtendedBatteryStatus() {
        super("22 01 01");
        units = Arrays.asList("%", "ºC", "A", "V", "#", "V", "#", "V", "ºC", "ºC", "ºC", "ºC", "ºC", "ºC", "#", "#", "kW", "kW", "V", "V", "V", "V", "%", "Ohm", "Ah", "Ah", "Ah", "kWh", "kWh", "kWh", "s", "rpm", "");
        names = Arrays.asList(ObdParameter.BATTERY_SOC.getDescription(),
                              ObdParameter.BATTERY_INLET_TEMP.getDescription(),
                              ObdParameter.BATTERY_CURRENT.getDescription(),
                              ObdParameter.BATTERY_VOLTAGE.getDescription(),
                              ObdParameter.CELL_MAX_VOLTAGE_ID.getDescription(),
                              ObdParameter.CELL_MAX_VOLTAGE.getDescription(),
                              ObdParameter.CELL_MIN_VOLTAGE_ID.getDescription(),
                              ObdParameter.CELL_MIN_VOLTAGE.getDescription(),
                              ObdParameter.BATTERY_MAX_TEMP.getDescription(),
                              ObdParameter.BATTERY_MIN_TEMP.getDescription(),
                              ObdParameter.MODULE_TEMP_ID_1.getDescription(),
                              ObdParameter.MODULE_TEMP_ID_2.getDescription(),
                              ObdParameter.MODULE_TEMP_ID_3.getDescription(),
                              ObdParameter.MODULE_TEMP_ID_4.getDescription(),
                              ObdParameter.MODULE_1_5_MAX_TEMP_ID.getDescription(),
                              ObdParameter.MODULE_1_5_MIN_TEMP_ID.getDescription(),
                              ObdParameter.BATTERY_MAX_IN_POWER.getDescription(),
                              ObdParameter.BATTERY_MAX_OUT_POWER.getDescription(),
                              ObdParameter.CELL_MAX_DIF_VOLT.getDescription(),
                              ObdParameter.TARGET_CELL_VOLTAGE.getDescription(),
                              ObdParameter.AUX_BATTERY_VOLTAGE.getDescription(),
                              ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY.getDescription(),
                              ObdParameter.BATTERY_COOL_FAN_PWM_OUT.getDescription(),
                              ObdParameter.ISOLATION_RESISTANCE.getDescription(),
                              ObdParameter.BATTERY_CHARGED_CURRENT.getDescription(),
                              ObdParameter.BATTERY_DISCHARGED_CURRENT.getDescription(),
                              ObdParameter.BATTERY_USAGE_CURRENT.getDescription(),
                              ObdParameter.BATTERY_CHARGED_ENERGY.getDescription(),
                              ObdParameter.BATTERY_DISCHARGED_ENERGY.getDescription(),
                              ObdParameter.BATTERY_USAGE_ENERGY.getDescription(),
                              ObdParameter.BATTERY_OPERATING_TIME.getDescription(),
                              ObdParameter.FRONT_MOTOR_RPM.getDescription(),
                              ObdParameter.BMS_STATUS.getDescription()
        );


    }

    @Override
    public ArrayList<String> getDisplayValues() {
        return new ArrayList<String>() {{

                for (int i = 0; i < values.length; i ++)
                    add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
        }};
    }

    @Override
    public String getPidName () { return ObdParameter.BATTERY_STATE_1.getDescription();}



    @Override
    protected void parseResponse() {
        // Byte 12 counts half percent, so 171 gives 85.5.
        values[0] = Math.round(response.get(12)/2f * 10)/10f; // fff12/2  0.5
        values[1] = response.get(34).byteValue();
        // The signed high byte makes the current signed: high 255 and low 156 give -100, which is
        // -10.0 A.
        values[2] = (response.get(20).byteValue() * 256 + response.get(21)) / 10f;
        // Rounding an integer times ten changes nothing, so this is the 16-bit value in tenths:
        // 3600 gives 360.0 V.
        values[3] = Math.round((response.get(22) * 256 + response.get(23)) * 10) /100f; //0.1
        values[4] = response.get(38);
        // Cell voltage is stored in fiftieths of a volt, so 197 gives 3.94 V.
        values[5] = response.get(35) / 50f;
        values[6] = response.get(40);
        values[7] = response.get(39) / 50f;
        // Temperatures are signed bytes, so 246 reads as -10 ºC.
        values[8] = response.get(24).byteValue();
        values[9] = response.get(25).byteValue();
        values[10] = response.get(26).byteValue();
        values[11] = response.get(29).byteValue();
        values[12] = response.get(30).byteValue();
        values[13] = response.get(31).byteValue();
        // Finds which of slots 10 to 13 holds the highest module temperature. It starts at slot 10
        // and switches only on a strictly greater value, so ties keep the lower slot. Subtracting
        // 9 turns slots 10 to 13 into modules 1 to 4, so temperatures 20, 22, 22, 21 give slot 11,
        // which is module 2.
        values[14] = 10;
        for (int i = 11; i < 14; i++) if (values[i] > values[(int) values[14]]) values[14] = i;
        values[14] = values[14] - 9;
        // Same search for the lowest temperature; slot 15 must be set to 10 first because the loop
        // uses it as the index of the current minimum.
        values[15] = 10;
        for (int i = 11; i < 14; i++) if (values[i] < values[(int) values[15]]) values[15] = i;
        values[15] = values[15] - 9;
        values[16] = -9999; // placeholder, not decoded
        values[17] = -9999;
        // Spread and midpoint of the highest and lowest cell voltages, so slots 5 and 7 must
        // already be filled: 3.94 and 3.90 give about 0.04 and 3.92.
        values[18] = values[5] - values[7];
        values[19] = (values[5] + values[7])/2;

        values[20] = response.get(43) / 10f;
        values[21] = response.get(71) * 256 + response.get(74);

        // Fan output is 0 whenever byte 41 is 0. Otherwise byte 42 is scaled by 60/7200 as a
        // percentage and rounded, so 120 gives 100.
        values[22] = ((response.get(41) == 0)?0:Math.round(response.get(42) * 60f / 7200 * 100));

        values[23] = response.get(79)*256 + response.get(80);

        // Four bytes combine big-endian into a counter in tenths.
        values[24] = (response.get(44)*256*256*256 + response.get(47)*256*256 + response.get(48)*256 + response.get(49)) / 10f; //0.1
        values[25] = (response.get(50)*256*256*256 + response.get(51)*256*256 + response.get(52)*256 + response.get(53)) / 10f; //0.1
        // Total usage is the sum of the charged and discharged counters, not their difference.
        values[26] = values[24] + values[25];


        values[27] = (response.get(56)*256*256*256 + response.get(57)*256*256 + response.get(58)*256 + response.get(59)) / 10f; //0.1
        values[28] = (response.get(60)*256*256*256 + response.get(61)*256*256 + response.get(62)*256 + response.get(65)) / 10f; //0.1
        values[29] = values[27] + values[28];
        // Operating time stays in whole seconds, with no scaling.
        values[30] = response.get(66)*256*256*256 + response.get(67)*256*256 + response.get(68)*256 + response.get(69);
        values[31] = response.get(75)*256 + response.get(76);

        // Status combines two flags: bit 0 of byte 17 adds 1 and bit 2 of byte 70 adds 2, so the
        // result runs from 0 to 3.
        values[32] = ((response.get(17) & 0x01 ) == 1?1:0) + ((response.get(70) & 0x04 ) == 4?2:0);

    }
}
