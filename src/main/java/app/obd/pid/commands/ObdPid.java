package app.obd.pid.commands;

import java.util.List;

/**
 * The root command under the names of the motor and cell sensor commands: response for the
 * reply's ints and getLabel for the name.
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> response = buffer;

    public ObdPid(String command) {
        super(command);
    }

    public abstract String getLabel();

    @Override
    public String getName() {
        return getLabel();
    }
}
