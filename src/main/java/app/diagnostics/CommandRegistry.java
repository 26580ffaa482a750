/*
 * Builds and filters the polling schedule: a flat list of ScheduledCommand entries, each tagged
 * with a group number, an enabled flag and a period. createDefaultCommands builds the list, and
 * getInstance installs it once through the private constructor. configureForVehicle then switches
 * groups on and off through setGroupEnabled, and getCommandsForInterval returns the enabled
 * entries due at a given interval. Until getInstance has run, the static methods work on an empty
 * list. Entries come back in list order, so within a group its SetHeader and flow-control entries
 * come before its queries.
 */
package app.diagnostics;

import app.security.DebugLogger;

import obd.at.EnableFlowControlHeaders;
import obd.at.SetAutoReceiveAddress;
import obd.at.SetCanReceiveAddress;
import obd.at.SetFlowControlData;
import obd.at.SetFlowControlMode;
import obd.at.SetHeader;
import obd.vehicle.NopCommand;
import obd.vehicle.OdometerCommand;
import obd.vehicle.VinCommand;
import app.vehicle.telemetry.BatteryBlock1Frame;
import app.vehicle.telemetry.BatteryBlock2Frame;
import app.vehicle.telemetry.CellVoltageBlock1Frame;
import app.vehicle.telemetry.CellVoltageBlock2Frame;
import app.vehicle.telemetry.CellVoltageBlock3Frame;
import app.vehicle.telemetry.MotorBlock1Frame;
import obd.battery.BatteryDetailStatus;
import obd.battery.ExtendedBatteryStatus;
import app.obd.battery.BatteryHealth;
import app.obd.battery.BatteryStatus;
import app.obd.battery.CellVoltages1;
import app.obd.battery.CellVoltages2;
import app.obd.battery.CellVoltages3;
import app.obd.battery.CellVoltages4;
import app.obd.battery.MotorTorque;
import app.obd.motor.MotorStatus;
import obd.sensors.AuxBatteryVoltage;
import obd.sensors.BatteryCurrent;
import obd.sensors.BatterySoc;
import obd.sensors.BatterySoh;
import obd.sensors.BatteryTemp;
import obd.sensors.BatteryVoltage;
import obd.sensors.BmsVersionQuery;
import obd.sensors.CellMaxVoltage;
import obd.sensors.CellMinVoltage;
import obd.sensors.CellVoltageMap1;
import obd.sensors.CellVoltageMap2;
import obd.sensors.CellVoltageMap3;
import obd.sensors.CellVoltage4Pid;
import obd.sensors.CellVoltage5Pid;
import obd.sensors.CellVoltage6Pid;
import obd.sensors.CellVoltage7Pid;
import obd.sensors.CellVoltage8Pid;
import obd.sensors.CellVoltage9Pid;
import obd.sensors.CoolantTempPid;
import obd.sensors.CoolFanPwmPid;
import obd.sensors.FrontMotorRpmPid;
import obd.sensors.FrontMotorTempPid;
import obd.sensors.FrontMotorTorquePid;
import obd.sensors.IsolationResistance;
import obd.sensors.SpeedPid;
import obd.sensors.OdometerPid;
import obd.sensors.VinQuery;
import obd.hybrid.BatteryStateCommand;
import obd.hybrid.MotorStateCommand1;
import obd.hybrid.MotorStateCommand2;
import obd.hybrid.MotorStateCommand3;
import obd.hybrid.OdometerAltCommand;
import obd.hybrid.VinAltCommand;
import app.obd.pid.VehicleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the poll schedule and decides which groups run for a vehicle model and mode. All state
 * lives in the static commands list, shared by every caller.
 */
public final class CommandRegistry {
    private static final String logTag = CommandRegistry.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance hands every thread a fully
     * constructed registry.
     */
    private static volatile CommandRegistry instance;
    private static DebugLogger logger = DebugLogger.getInstance();

    /**
     * Starts empty, so the static methods find nothing until getInstance first runs. The
     * constructor then swaps in a new default list, which discards any flags set on the earlier
     * list.
     */
    static List<ScheduledCommand> commands = new ArrayList<ScheduledCommand>();

    /**
     * Mode 101 is not one of the cell-only modes, so this runs the full reset for UNKNOWN:
     * every entry off, then only group 9 on.
     */
    private CommandRegistry() {
        // The list must be filled before configureForVehicle runs, because that method only
        // toggles entries that are already present.
        commands = createDefaultCommands();
        configureForVehicle(VehicleModel.UNKNOWN, 101);

    }

    // Enabled commands whose period divides the interval; interval 0 selects every enabled command
    public static List<ScheduledCommand> getCommandsForInterval(int interval) {
        // The list is new on each call, but it holds the registry's own ScheduledCommand objects,
        // so calling setEnabled on a returned entry changes the shared schedule.
        List<ScheduledCommand> retval = new ArrayList<ScheduledCommand>();
        int period;

        for (int i = 0; i < commands.size(); i++) {
            period = commands.get(i).getPeriod();
            // The period != 0 check runs before the modulo, so period-0 entries cause no
            // ArithmeticException and are picked only for interval 0. Example: interval 10 picks
            // periods 1 and 5; interval 9 picks periods 1 and 9; interval 45 picks periods 1, 5
            // and 9.
            if (commands.get(i).isEnabled() && (interval == 0 || (period != 0 && interval % period == 0))) {
                retval.add(commands.get(i));
            }
        }
        return retval;

    }

    /**
     * Builds a fresh list with new command objects on every call. Groups appear in the order 9, 4,
     * 5, 7, 6, 8, 16 to 32, 10, 11, 13, 12, 14, 1, 2, 3, and getCommandsForInterval returns them
     * in that same order.
     */
    public static List<ScheduledCommand> createDefaultCommands() {
        List<ScheduledCommand> defaults = new ArrayList<ScheduledCommand>();


        // Most groups begin with their own four header and flow-control entries, so a group
        // enabled on its own still carries them ahead of its queries. With several groups enabled,
        // these entries appear once per group. Groups 2 and 16 to 32 have no such entries.
        defaults.add(new ScheduledCommand(9, new EnableFlowControlHeaders("7E2"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetHeader("7E2"), true, 1));
        defaults.add(new ScheduledCommand(9, new VinAltCommand(), true, 1));
        defaults.add(new ScheduledCommand(9, new VinCommand(), true, 1));
        defaults.add(new ScheduledCommand(9, new EnableFlowControlHeaders("7E3"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(9, new SetHeader("7E3"), true, 1));
        defaults.add(new ScheduledCommand(9, new VinQuery(), true, 1));
        defaults.add(new ScheduledCommand(9, new NopCommand("VIN"), true, 1));

        defaults.add(new ScheduledCommand(4, new EnableFlowControlHeaders("7E4"), true, 1));
        defaults.add(new ScheduledCommand(4, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(4, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(4, new SetHeader("7E4"), true, 1));
        defaults.add(new ScheduledCommand(4, new BatteryHealth(), true, 1));
        defaults.add(new ScheduledCommand(4, new BatteryStatus(), true, 1));

        defaults.add(new ScheduledCommand(5, new EnableFlowControlHeaders("7E4"), true, 1));
        defaults.add(new ScheduledCommand(5, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(5, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(5, new SetHeader("7E4"), true, 1));
        defaults.add(new ScheduledCommand(5, new BatteryBlock2Frame(), true, 1));
        defaults.add(new ScheduledCommand(5, new BatteryBlock1Frame(), true, 1));

        defaults.add(new ScheduledCommand(7, new EnableFlowControlHeaders("7E4"), true, 1));
        defaults.add(new ScheduledCommand(7, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(7, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(7, new SetHeader("7E4"), true, 1));
        defaults.add(new ScheduledCommand(7, new BatteryStateCommand(), true, 1));
        defaults.add(new ScheduledCommand(7, new BatteryBlock1Frame(), true, 1));

        defaults.add(new ScheduledCommand(6, new EnableFlowControlHeaders("7E4"), true, 1));
        defaults.add(new ScheduledCommand(6, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(6, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(6, new SetHeader("7E4"), true, 1));
        defaults.add(new ScheduledCommand(6, new BatteryDetailStatus(), true, 1));
        defaults.add(new ScheduledCommand(6, new ExtendedBatteryStatus(), true, 1));

        defaults.add(new ScheduledCommand(8, new EnableFlowControlHeaders("781"), true, 1));
        defaults.add(new ScheduledCommand(8, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(8, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(8, new SetHeader("781"), true, 1));
        // Period 0, so this entry is chosen only when getCommandsForInterval is called with
        // interval 0.
        defaults.add(new ScheduledCommand(8, new BmsVersionQuery(), true, 0));
        // Period 5 entries are due only at intervals that are multiples of 5. This group's
        // period-1 header entries are due at those intervals too, so they still come first.
        defaults.add(new ScheduledCommand(8, new BatterySoh(), true, 5));
        defaults.add(new ScheduledCommand(8, new BatterySoc(), true, 1));
        defaults.add(new ScheduledCommand(8, new BatteryCurrent(), true, 1));
        defaults.add(new ScheduledCommand(8, new CellMaxVoltage(), true, 1));
        defaults.add(new ScheduledCommand(8, new CellMinVoltage(), true, 1));
        defaults.add(new ScheduledCommand(8, new BatteryVoltage(), true, 5));
        defaults.add(new ScheduledCommand(8, new BatteryTemp(), true, 5));
        defaults.add(new ScheduledCommand(8, new CoolantTempPid(), true, 5));
        defaults.add(new ScheduledCommand(8, new IsolationResistance(), true, 5));

        // Cell voltage groups 16 to 32 start disabled. Only configureForVehicle with mode 103
        // or 111 switches them on, and a full reset turns them off again.
        defaults.add(new ScheduledCommand(16, new CellVoltages1(), false, 1));
        defaults.add(new ScheduledCommand(17, new CellVoltages2(), false, 1));
        defaults.add(new ScheduledCommand(18, new CellVoltages3(), false, 1));
        defaults.add(new ScheduledCommand(19, new CellVoltages4(), false, 1));
        defaults.add(new ScheduledCommand(20, new CellVoltageBlock1Frame(), false, 1));
        defaults.add(new ScheduledCommand(21, new CellVoltageBlock2Frame(), false, 1));
        defaults.add(new ScheduledCommand(22, new CellVoltageBlock3Frame(), false, 1));
        // configureForVehicle's cell-only path turns this group on only for KIA_SOUL_EV_30KWH.
        defaults.add(new ScheduledCommand(23, new CellVoltageBlock3Frame(), false, 1));

        // configureForVehicle switches groups 24 to 32 together, and only for MG_ZS_EV_44_5KWH.
        defaults.add(new ScheduledCommand(24, new CellVoltageMap1(), false, 1));
        defaults.add(new ScheduledCommand(25, new CellVoltageMap2(), false, 1));
        defaults.add(new ScheduledCommand(26, new CellVoltageMap3(), false, 1));
        defaults.add(new ScheduledCommand(27, new CellVoltage4Pid(), false, 1));
        defaults.add(new ScheduledCommand(28, new CellVoltage5Pid(), false, 1));
        defaults.add(new ScheduledCommand(29, new CellVoltage6Pid(), false, 1));
        defaults.add(new ScheduledCommand(30, new CellVoltage7Pid(), false, 1));
        defaults.add(new ScheduledCommand(31, new CellVoltage8Pid(), false, 1));
        defaults.add(new ScheduledCommand(32, new CellVoltage9Pid(), false, 1));

        defaults.add(new ScheduledCommand(10, new EnableFlowControlHeaders("7E2"), true, 1));
        defaults.add(new ScheduledCommand(10, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(10, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(10, new SetHeader("7E2"), true, 1));
        defaults.add(new ScheduledCommand(10, new MotorStatus(), true, 1));

        defaults.add(new ScheduledCommand(11, new EnableFlowControlHeaders("7E2"), true, 1));
        defaults.add(new ScheduledCommand(11, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(11, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(11, new SetHeader("7E2"), true, 1));
        defaults.add(new ScheduledCommand(11, new MotorStateCommand1(), true, 1));
        defaults.add(new ScheduledCommand(11, new MotorStateCommand2(), true, 1));
        defaults.add(new ScheduledCommand(11, new MotorStateCommand3(), true, 1));

        defaults.add(new ScheduledCommand(13, new EnableFlowControlHeaders("7E3"), true, 1));
        defaults.add(new ScheduledCommand(13, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(13, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(13, new SetHeader("7E3"), true, 1));
        defaults.add(new ScheduledCommand(13, new MotorBlock1Frame(), true, 1));

        defaults.add(new ScheduledCommand(12, new EnableFlowControlHeaders("7E3"), true, 1));
        defaults.add(new ScheduledCommand(12, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(12, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(12, new SetHeader("7E3"), true, 1));
        defaults.add(new ScheduledCommand(12, new MotorTorque(), true, 1));

        defaults.add(new ScheduledCommand(14, new EnableFlowControlHeaders("7E3"), true, 1));
        defaults.add(new ScheduledCommand(14, new SetFlowControlData("300000"), true, 1));
        defaults.add(new ScheduledCommand(14, new SetFlowControlMode("1"), true, 1));
        defaults.add(new ScheduledCommand(14, new SetHeader("7E3"), true, 1));
        defaults.add(new ScheduledCommand(14, new FrontMotorTempPid(), true, 1));
        defaults.add(new ScheduledCommand(14, new FrontMotorRpmPid(), true, 1));
        defaults.add(new ScheduledCommand(14, new FrontMotorTorquePid(), true, 1));
        defaults.add(new ScheduledCommand(14, new CoolFanPwmPid(), true, 5));
        defaults.add(new ScheduledCommand(14, new SpeedPid(), true, 5));
        defaults.add(new ScheduledCommand(14, new AuxBatteryVoltage(), true, 5));

        // Groups 1 to 3 all use period 9, so for a positive interval they run only at multiples of
        // 9, such as 9, 18 or 45.
        defaults.add(new ScheduledCommand(1, new EnableFlowControlHeaders("7C6"), true, 9));
        defaults.add(new ScheduledCommand(1, new SetFlowControlData("300000"), true, 9));
        defaults.add(new ScheduledCommand(1, new SetFlowControlMode("1"), true, 9));
        defaults.add(new ScheduledCommand(1, new SetHeader("7C6"), true, 9));
        defaults.add(new ScheduledCommand(1, new OdometerCommand(), true, 9));

        // Group 2 has no header or flow-control entries. It sets a receive address, runs its
        // query, and ends with a second SetAutoReceiveAddress.
        defaults.add(new ScheduledCommand(2, new SetAutoReceiveAddress(), true, 9));
        defaults.add(new ScheduledCommand(2, new SetCanReceiveAddress("4F0"), true, 9));
        defaults.add(new ScheduledCommand(2, new OdometerAltCommand(), true, 9));
        defaults.add(new ScheduledCommand(2, new SetAutoReceiveAddress(), true, 9));

        defaults.add(new ScheduledCommand(3, new EnableFlowControlHeaders("760"), true, 9));
        defaults.add(new ScheduledCommand(3, new SetFlowControlData("300000"), true, 9));
        defaults.add(new ScheduledCommand(3, new SetFlowControlMode("1"), true, 9));
        defaults.add(new ScheduledCommand(3, new SetHeader("760"), true, 9));
        defaults.add(new ScheduledCommand(3, new OdometerPid(), true, 9));

        return defaults;
    }

    /**
     * The first check skips the lock once the registry exists. The second check, inside the lock,
     * stops two racing threads from both constructing, since each construction would replace the
     * static commands list.
     */
    public static CommandRegistry getInstance() {

        if (instance == null) {
            synchronized (CommandRegistry.class) {
                if (instance == null) {
                    instance = new CommandRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the flag on every entry whose group matches. Each group owns its header entries, so
     * toggling one group never touches another. A group number with no entries changes nothing and
     * raises no error.
     */
    public static void setGroupEnabled(int group, boolean enabled) {
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).getGroup() == group) {
                commands.get(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Works in two ways. With mode 103, 111 or 112 and a model listed in the first switch,
     * only that model's cell voltage groups change and every other entry keeps its state.
     * Otherwise every entry is disabled and the model's running groups are enabled, which also
     * turns the cell groups off.
     */
    public static void configureForVehicle(VehicleModel model, int mode) {
        // 103, 111 and 112 only switch the cell voltage groups: on for 103 and 111, off for 112
        boolean cellGroupsOnly = mode == 103 || mode == 111 || mode == 112;
        boolean cellGroupsEnabled = mode == 111 || mode == 103;

        // Models missing from this switch, such as KIA_NIRO_EV, KIA_SOUL_EV, HYUNDAI_IONIQ_EV and
        // UNKNOWN, always take the full reset, even with a cell-only mode.
        switch (model) {
            case KIA_NIRO_EV_39KWH:
            case HYUNDAI_KONA_EV:
            case HYUNDAI_KONA_EV_39KWH:
            case HYUNDAI_IONIQ_EV_38KWH:
                // Example: HYUNDAI_KONA_EV_39KWH with mode 103 turns on groups 16, 17 and 18 and
                // returns, leaving its running groups as they were. HYUNDAI_KONA_EV with mode 103
                // is not listed here, so it takes the full reset instead.
                if (cellGroupsOnly) {
                    setGroupEnabled(16, cellGroupsEnabled);
                    setGroupEnabled(17, cellGroupsEnabled);
                    setGroupEnabled(18, cellGroupsEnabled);
                    return;
                }
                break;
            case KIA_NIRO_EV_64KWH:
            case HYUNDAI_KONA_EV_64KWH:
            case KIA_SOUL_EV_64KWH:
                // The 64 kWh models switch four cell groups, 16 to 19, rather than three.
                if (cellGroupsOnly) {
                    setGroupEnabled(16, cellGroupsEnabled);
                    setGroupEnabled(17, cellGroupsEnabled);
                    setGroupEnabled(18, cellGroupsEnabled);
                    setGroupEnabled(19, cellGroupsEnabled);
                    return;
                }
                break;
            case KIA_SOUL_EV_27KWH:
            case KIA_SOUL_EV_30KWH:
            case HYUNDAI_IONIQ_EV_28KWH:
                if (cellGroupsOnly) {
                    setGroupEnabled(20, cellGroupsEnabled);
                    setGroupEnabled(21, cellGroupsEnabled);
                    setGroupEnabled(22, cellGroupsEnabled);
                    // With mode 111, KIA_SOUL_EV_27KWH and HYUNDAI_IONIQ_EV_28KWH end with groups
                    // 20 to 22 on and 23 off, while KIA_SOUL_EV_30KWH gets all four. Mode 112
                    // turns all four off for each of these models.
                    setGroupEnabled(23, cellGroupsEnabled && model == VehicleModel.KIA_SOUL_EV_30KWH);
                    return;
                }
                break;
            case MG_ZS_EV_44_5KWH:
                if (cellGroupsOnly) {
                    // The MG model switches nine groups, 24 to 32, all to the same state.
                    setGroupEnabled(24, cellGroupsEnabled);
                    setGroupEnabled(25, cellGroupsEnabled);
                    setGroupEnabled(26, cellGroupsEnabled);
                    setGroupEnabled(27, cellGroupsEnabled);
                    setGroupEnabled(28, cellGroupsEnabled);
                    setGroupEnabled(29, cellGroupsEnabled);
                    setGroupEnabled(30, cellGroupsEnabled);
                    setGroupEnabled(31, cellGroupsEnabled);
                    setGroupEnabled(32, cellGroupsEnabled);
                    return;
                }
                break;
            default:
                break;
        }
        // Full reset: every entry is cleared, cell groups and header entries included, before the
        // second switch turns the model's groups back on. A model not named in the second switch
        // ends with every entry disabled.
        for (int i = 0; i < commands.size(); i++) {
            commands.get(i).setEnabled(false);
        }
        setGroupEnabled(9, false);
        switch (model) {
            case KIA_NIRO_EV_39KWH:
            case KIA_NIRO_EV_64KWH:
            case KIA_NIRO_EV:
                // Only KIA_NIRO_EV can reach this case with mode 103, because the 39KWH and 64KWH
                // models return early in the first switch for cell-only modes. With mode 112,
                // KIA_NIRO_EV gets groups 1, 4, 10, 12, 15 and 33.
                logger.logDebug(logTag, "Setting running group commands for Niro..");
                setGroupEnabled(1, true);
                setGroupEnabled(4, true);
                setGroupEnabled(10, true);
                // Mode 103 leaves only groups 1, 4 and 10 on; any other mode also enables
                // 12, 15 and 33.
                setGroupEnabled(12, mode != 103);
                setGroupEnabled(15, mode != 103);
                setGroupEnabled(33, mode != 103);

                break;

            case HYUNDAI_KONA_EV:
            case HYUNDAI_KONA_EV_39KWH:
            case HYUNDAI_KONA_EV_64KWH:
                // This case uses the same group set as the Niro case. With mode 103, only
                // HYUNDAI_KONA_EV arrives here.
                logger.logDebug(logTag, "Setting running group commands for Kona..");
                setGroupEnabled(1, true);
                setGroupEnabled(4, true);
                setGroupEnabled(10, true);
                setGroupEnabled(12, mode != 103);
                setGroupEnabled(15, mode != 103);
                setGroupEnabled(33, mode != 103);
                break;
            case HYUNDAI_IONIQ_EV_38KWH:
                // Like the Kona case, except that group 6 replaces group 4. Both groups send
                // SetHeader("7E4").
                logger.logDebug(logTag, "Setting running group commands for Ioniq 38..");
                setGroupEnabled(1, true);
                setGroupEnabled(6, true);
                setGroupEnabled(10, true);
                setGroupEnabled(12, mode != 103);
                setGroupEnabled(15, mode != 103);
                setGroupEnabled(33, mode != 103);
                break;
            case KIA_SOUL_EV_64KWH:
            case KIA_SOUL_EV_27KWH:
            case KIA_SOUL_EV_30KWH:
            case KIA_SOUL_EV:
                logger.logDebug(logTag, "Setting running group commands for Soul..");
                // The Soul models use groups 2, 7 and 11; only group 15 depends on the mode.
                setGroupEnabled(2, true);
                setGroupEnabled(7, true);
                setGroupEnabled(11, true);
                // Only KIA_SOUL_EV can arrive here with mode 103, since the three sized Soul
                // models return early in the first switch.
                if (mode == 103) {
                    setGroupEnabled(15, false);
                } else {
                    setGroupEnabled(15, true);
                }
                break;

            case HYUNDAI_IONIQ_EV_28KWH:
            case HYUNDAI_IONIQ_EV:
                logger.logDebug(logTag, "Setting running group commands for Ioniq..");
                // Compared with the Niro and Kona cases, group 5 replaces 4, group 13 replaces 12,
                // and group 33 is not enabled.
                setGroupEnabled(1, true);
                setGroupEnabled(5, true);
                setGroupEnabled(10, true);
                // For the Ioniq, mode 103 leaves groups 13 and 15 off.
                setGroupEnabled(13, mode != 103);
                setGroupEnabled(15, mode != 103);

                break;
            // Cell groups 24 to 32 stay off after the reset. A later call with mode 103 or 111
            // turns them on without touching groups 3, 8 and 14.
            case MG_ZS_EV_44_5KWH:
                logger.logDebug(logTag, "Setting running group commands for MG ZS EV..");
                // Groups 3, 8 and 14 are enabled whatever the mode.
                setGroupEnabled(3, true);
                setGroupEnabled(8, true);
                setGroupEnabled(14, true);

                break;
            case UNKNOWN:
                logger.logDebug(logTag, "Setting running group commands for Unknown..");
                // Falls through to default after enabling group 9, which gives the state the
                // constructor sets up.
                setGroupEnabled(9, true);
            default:
                break;


        }
    }

}
