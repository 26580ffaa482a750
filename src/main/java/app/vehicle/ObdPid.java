package app.vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The root command under the names of the telemetry frames: response for the reply's ints,
 * formatValues, getStateName and parseFrame.
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> response = buffer;

    public ObdPid(String command) {
        super(command);
    }

    public abstract ArrayList<String> formatValues();

    public abstract String getStateName();

    protected abstract void parseFrame();

    @Override
    public String getName() {
        return getStateName();
    }

    @Override
    public ArrayList<String> getValues() {
        return formatValues();
    }

    @Override
    protected void parse() {
        parseFrame();
    }
}
