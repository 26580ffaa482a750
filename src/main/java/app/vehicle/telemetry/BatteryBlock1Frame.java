package app.vehicle.telemetry;

import app.obd.pid.ObdParameter;
import app.vehicle.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes the reply to request "21 01" into 33 readings. Units, labels and values share one index
 * order.
 */
public class BatteryBlock1Frame extends ObdPid {
    private float[] values;

    public BatteryBlock1Frame() {
        super("21 01");

        // There is one slot per entry in units and labels, and parseFrame fills every slot in
        // that same order.
        values = new float[33];
        this.units = Arrays.asList("%", "\u00baC" , "A", "V", "#", "V", "#", "V", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "\u00baC", "#", "#", "kW", "kW", "V", "V", "V", "V", "%", "Ohm", "Ah", "Ah", "Ah", "kWh", "kWh", "kWh", "s", "");
        this.labels = Arrays.asList(
                ObdParameter.BATTERY_SOC.getDescription(),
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
                ObdParameter.MODULE_TEMP_ID_5.getDescription(),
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
                ObdParameter.BMS_STATUS.getDescription()
        );
    }

    @Override
    public ArrayList<String> formatValues() {
        return new ArrayList<String>() {{
            for (int i = 0; i < values.length; i++) {
                // Whole numbers print without a fraction, so 12.0 becomes "12" while 3.5 stays
                // "3.5".
                add((values[i] == (int) values[i]) ? String.format("%d", (int) values[i]) : String.format("%s", values[i]));
            }
        }};
    }

    @Override
    public String getStateName() {
        return ObdParameter.BATTERY_STATE_1.getDescription();
    }

    @Override
    protected void parseFrame() {
        // Each write advances i, so statement order sets the column order. Later steps also read
        // values[5], [7], [25], [26], [28] and [29] by fixed index, so reordering breaks them.
        // byteValue() reads a byte as signed, which lets temperatures go below zero. For the
        // current, a high byte of 255 with a low byte of 156 gives (-256 + 156) / 10 = -10.0 A.
        int i = 0;

        // battery state of charge in %
        values[i++] = Math.round(response.get(11) / 2f * 10) / 10f;

        // battery inlet temperature in Celsius
        values[i++] = response.get(33).byteValue();

        // battery current value in amps
        values[i++] = ((response.get(17).byteValue() * 256) + response.get(20)) / 10f;

        // battery voltage in V
        values[i++] = Math.round((response.get(21) * 256 + response.get(22)) * 10f) / 100f;

        // cell with highest voltage id
        values[i++] = response.get(35);

        // highest cell voltage
        values[i++] = response.get(34) / 50f;

        // cell with lowest voltage id
        values[i++] = response.get(39);

        // lowest cell voltage
        values[i++] = response.get(38) / 50f;

        // battery max temperature
        values[i++] = response.get(23).byteValue();

        // battery min temperature
        values[i++] = response.get(24).byteValue();

        // battery module 1 temperature
        values[i++] = response.get(25).byteValue();

        // battery module 2 temperature
        values[i++] = response.get(26).byteValue();

        // battery module 3 temperature
        values[i++] = response.get(29).byteValue();

        // battery module 4 temperature
        values[i++] = response.get(30).byteValue();

        // battery module 5 temperature
        values[i++] = response.get(31).byteValue();

        // find the module with the highest temperature
        values[i] = 10;
        // values[10] to values[14] hold modules 1 to 5. While scanning, values[i] holds the index
        // of the warmest module seen, and the strict comparison keeps the lowest module on ties.
        for (int j = 11; j < 15; j++) {
            if (values[j] > values[(int) values[i]]) {
                values[i] = j;
            }
        }

        // Turns index 10..14 into module number 1..5, so index 12 becomes module 3.
        values[i++] -= 9;

        // find the module with the lowest temperature
        values[i] = 10;
        // Same scan for the coldest module, again keeping the lowest module on ties.
        for (int j = 11; j < 15; j++) {
            if (values[j] < values[(int) values[i]]) {
                values[i] = j;
            }
        }

        // Index 10..14 becomes module number 1..5, as above.
        values[i++] -= 9;

        // battery max input power in kW
        values[i++] = Math.round((response.get(12) * 256 + response.get(13)) / 10f) / 10f;

        // battery max output power in kW
        values[i++] = Math.round((response.get(14) * 256 + response.get(15)) / 10f) / 10f;

        // max difference voltage
        values[i++] = values[5] - values[7];

        // target cell voltage
        values[i++] = (values[5] + values[7]) / 2;

        // auxiliary battery voltage
        values[i++] = response.get(42) / 10f;

        // inverter capacitor power supply
        values[i++] = response.get(70) * 256 + response.get(71);

        // battery cool fan output
        float byte40_i = response.get(40);
        float byte41_i = response.get(41);
        // Fan output is 0 whenever byte 40 is 0. Otherwise it is byte 41 as a rounded percent of
        // 7200, so 60 gives 60 * 60 / 7200 * 100 = 50.
        float fan_speed = (byte40_i == 0) ? 0f : Math.round(byte41_i * 60f / 7200f * 100f);
        values[i++] = fan_speed;

        // isolation resistance
        values[i++] = response.get(78) * 256 + response.get(79);

        // battery charged current in Ah
        values[i++] = (
                (response.get(43) * 16777216) +
                (response.get(44) * 65536) +
                (response.get(47) * 256) +
                 response.get(48)
        ) / 10f;

        // battery discharged current in Ah
        values[i++] = (
                (response.get(49) * 16777216) +
                (response.get(50) * 65536) +
                (response.get(51) * 256) +
                 response.get(52)
        ) / 10f;

        // battery usage current in Ah
        values[i++] = values[25] + values[26];

        // battery charged energy in kWh
        values[i++] = (
                (response.get(53) * 16777216) +
                (response.get(56) * 65536) +
                (response.get(57) * 256) +
                 response.get(58)
        ) / 10f;

        // battery discharged energy in kWh
        values[i++] = (
                (response.get(59) * 16777216) +
                (response.get(60) * 65536) +
                (response.get(61) * 256) +
                 response.get(62)
        ) / 10f;

        // battery usage energy in kWh
        values[i++] = values[28] + values[29];

        // battery operating time in s
        values[i++] = (
                (response.get(65) * 16777216) +
                (response.get(66) * 65536) +
                (response.get(67) * 256) +
                 response.get(68)
        );

        // bms status
        values[i] = 0;
        // Status adds two flags: 1 when bit 0 of byte 16 is set and 2 when bit 2 of byte 69 is
        // set. So 3 means both, and 0 means neither.
        boolean isOn = ((response.get(16) & 1) == 1);
        boolean isReady = ((response.get(69) & 4) == 4);
        values[i] += (isOn) ? (1) : (0);
        values[i] += (isReady) ? (2) : (0);
    }
}
