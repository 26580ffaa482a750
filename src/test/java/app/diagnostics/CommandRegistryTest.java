/*
 * Runs CommandRegistry's commands against an Elm327Adapter that answers from a table file, over a
 * loopback TCP socket, and checks the values they decode. Each test first connects, which sends
 * the adapter the six AT setup commands. It then identifies the car by polling the UNKNOWN model's
 * group 101 for the VIN and checking the model VehicleSpecs.fromVin gives. Finally it polls the
 * model's own groups and compares the decoded values by their ObdParameter descriptions. The
 * fields in, out and values are shared between these calls. Each poll replaces values, so a map
 * that must outlive the next poll has to be kept in a local first.
 */
package app.diagnostics;

import static app.obd.pid.ObdParameter.*;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.obd.pid.ObdParameter;
import app.obd.pid.ObdProtocol;
import app.obd.pid.VehicleModel;
import app.vehicle.spec.VehicleSpecs;
import obd.at.EchoOff;
import obd.at.EnableHeaders;
import obd.at.LineFeedOff;
import obd.at.ResetObd;
import obd.at.SelectProtocol;
import obd.at.Timeout;
import obd.core.ev.commands.ObdPid;
import standin.Elm327Adapter;

/** The registry's commands for a car model run against the ELM327 stand-in and decode its table. */
@RunWith(RobolectricTestRunner.class)
public class CommandRegistryTest {

    private Elm327Adapter elm;
    private Socket link;
    private InputStream in;
    private OutputStream out;
    /**
     * Values of the last poll, keyed by each command's label; get looks them up by a parameter's
     * description, so a label and its parameter's description must be the same text.
     */
    private Map<String, String> values;

    @After
    public void close() throws Exception {
        // link is non-null only once connect has run, so a test that never connected closes
        // nothing; the socket is closed before the adapter.
        if (link != null) {
            link.close();
            elm.close();
        }
    }

    /** Connects over TCP and sets the adapter up as the Bluetooth gateway does. */
    private void connect(String table) throws Exception {
        elm = new Elm327Adapter(Paths.get("stubs/tables", table));
        // listen is given 0, and the number it returns is used as the port to connect to.
        link = new Socket(InetAddress.getLoopbackAddress(), elm.listen(0));
        setUp(link.getInputStream(), link.getOutputStream());
    }

    private void setUp(InputStream in, OutputStream out) throws Exception {
        this.in = in;
        this.out = out;
        ObdPid[] init = {new ResetObd(), new EchoOff(), new LineFeedOff(), new Timeout(200),
                new SelectProtocol(ObdProtocol.ISO_15765_4_CAN), new EnableHeaders()};
        for (ObdPid command : init) {
            command.run(in, out);
        }
        // Only the reply at index 5 (EnableHeaders) is asserted, so reordering the array means
        // moving this index too.
        assertEquals("OK", init[5].getResponse());
    }

    /** Reads the VIN through the UNKNOWN model's group and checks the model it gives. */
    private void identify(String vin, VehicleModel model) throws Exception {
        // Group 101 under UNKNOWN is what yields the VIN; since this poll replaces values,
        // identify must run before the model's own poll.
        poll(VehicleModel.UNKNOWN, 101);
        assertEquals(vin, get(VIN));
        assertEquals(model, VehicleSpecs.fromVin(vin));
    }

    /** Runs the enabled commands of interval 0; the values of those the car answered, by label. */
    private void poll(VehicleModel model, int... modes) throws Exception {
        // The result is ignored; the call only has to come before the static configuration and
        // lookup calls that follow.
        CommandRegistry.getInstance();
        for (int mode : modes) {
            // Each listed mode is applied in turn for the same model; the Niro test reads values
            // from both 101 and 111 after a single poll.
            CommandRegistry.configureForVehicle(model, mode);
        }
        // A fresh map per poll, so a value left from an earlier model or group can never satisfy a
        // later assertion.
        values = new HashMap<>();
        for (ScheduledCommand entry : CommandRegistry.getCommandsForInterval(0)) {
            ObdPid command = entry.getCommand();
            try {
                command.run(in, out);
            } catch (RuntimeException notAnswered) {
                // The gateway passes over a command that fails, as the Niro's 7F 22 12 reply does
                continue;
            }
            // Labels and values are paired by index; if a later command returns a label already
            // present, its value overwrites the earlier one.
            for (int i = 0; i < command.getValues().size(); i++) {
                values.put(command.getLabels().get(i), command.getValues().get(i));
            }
        }
    }

    private String get(ObdParameter parameter) {
        return values.get(parameter.getDescription());
    }

    /**
     * Splits a comma-separated cell map, checks how many cells it holds and returns one of them;
     * e.g. cell(CELLS_VOLTAGE_4_MAP, 1, 2) requires exactly two cells and returns the second.
     */
    private String cell(ObdParameter map, int index, int count) {
        String[] cells = get(map).split(",");
        assertEquals(count, cells.length);
        return cells[index];
    }

    @Test
    public void kiaNiroReadsBatteryCellsMotorAndOdometer() throws Exception {
        connect("kia_niro_64.txt");
        identify("KNACC81GFK5000001", VehicleModel.KIA_NIRO_EV);

        // Both groups are configured for the 64 kWh Niro, the model variant polled after
        // identification.
        poll(VehicleModel.KIA_NIRO_EV_64KWH, 101, 111);
        assertEquals("54", get(BATTERY_SOC));
        assertEquals("-12.5", get(BATTERY_CURRENT));
        assertEquals("356.8", get(BATTERY_VOLTAGE));
        assertEquals("3.92", get(CELL_MAX_VOLTAGE));
        assertEquals("45", get(CELL_MIN_VOLTAGE_ID));
        assertEquals("22", get(MODULE_TEMP_ID_1));
        assertEquals("23", get(MODULE_TEMP_ID_4));
        assertEquals("2", get(MODULE_1_5_MAX_TEMP_ID));
        assertEquals("3", get(MODULE_1_5_MIN_TEMP_ID));
        assertEquals("14.2", get(AUX_BATTERY_VOLTAGE));
        assertEquals("100", get(BATTERY_SOH));
        assertEquals("56.5", get(BATTERY_SOC_DISPLAY));
        // A winter inlet temperature is a signed byte; the most deteriorated cell comes first
        assertEquals("-10", get(BATTERY_INLET_TEMP));
        assertEquals("80", get(CELL_MAX_DETER_ID));
        assertEquals("12", get(CELL_MIN_DETER_ID));
        // In this table maps 1 and 2 hold 32 cells each, while map 4 holds only 2.
        assertEquals("3.92", cell(CELLS_VOLTAGE_1_MAP, 6, 32));
        assertEquals("3.88", cell(CELLS_VOLTAGE_2_MAP, 12, 32));
        assertEquals("3.9", cell(CELLS_VOLTAGE_4_MAP, 1, 2));
        assertEquals("50", get(SPEED));
        assertEquals("3", get(DRIVE_MODE));
        assertEquals("85", get(FRONT_MOTOR_TORQUE));
        assertEquals("2100", get(FRONT_MOTOR_RPM));
        assertEquals("12345.0", get(ODOMETER));

        // The Ioniq 38 decodes the same requests with its own classes
        Map<String, String> niro = values;
        // This poll replaces values, which is why the Niro results were kept under niro just
        // above.
        poll(VehicleModel.HYUNDAI_IONIQ_EV_38KWH, 101);
        for (ObdParameter p : new ObdParameter[]{BATTERY_SOC, BATTERY_CURRENT, BATTERY_VOLTAGE, MODULE_TEMP_ID_1,
                MODULE_TEMP_ID_4, MODULE_1_5_MAX_TEMP_ID, MODULE_1_5_MIN_TEMP_ID, BATTERY_SOH, CELL_MIN_DETER_ID,
                BATTERY_INLET_TEMP, CELL_MAX_DETER_ID}) {
            // The parameter's name is the failure message, so a mismatch says which value the two
            // models decode differently.
            assertEquals(p.name(), niro.get(p.getDescription()), get(p));
        }
    }

    @Test
    public void soulReadsTheOdometerFromTheCanMonitor() throws Exception {
        connect("kia_soul_30.txt");
        identify("KNAJX81EFK7000001", VehicleModel.KIA_SOUL_EV_30KWH);

        // The Soul uses its own table; the odometer comes back with one decimal, 34567.8.
        poll(VehicleModel.KIA_SOUL_EV_30KWH, 101, 111);
        assertEquals("34567.8", get(ODOMETER));
        assertEquals("54", get(BATTERY_SOC));
        assertEquals("95", get(BATTERY_SOH));
        assertEquals("-10", get(BATTERY_INLET_TEMP));
        // Index 31 of 32 is the last cell of map 3.
        assertEquals("3.9", cell(CELLS_VOLTAGE_3_MAP, 31, 32));
        assertEquals("3", get(DRIVE_MODE));
        assertEquals("50", get(SPEED));
        assertEquals("2100", get(FRONT_MOTOR_RPM));
        assertEquals("85", get(FRONT_MOTOR_TORQUE));
    }
}
