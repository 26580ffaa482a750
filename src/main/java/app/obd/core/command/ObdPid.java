package app.obd.core.command;

import java.util.List;

/**
 * The root command under the names of the AT, hybrid and vehicle commands: dataBytes is the
 * reply's ints (AT commands skip the step that fills them).
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> dataBytes = buffer;

    public ObdPid(String command) {
        super(command);
    }
}
