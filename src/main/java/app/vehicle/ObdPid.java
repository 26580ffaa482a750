package app.vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The root command under the names of the telemetry frames: headers for the labels, response for
 * the reply's ints, formatValues, getStateName, parseFrame, and getHeaderNames for the units.
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> response = buffer;
    protected List<String> headers = labels;

    public ObdPid(String command) {
        super(command);
    }

    public abstract ArrayList<String> formatValues();

    public abstract String getStateName();

    protected abstract void parseFrame();

    public ArrayList<String> getHeaderNames() {
        return new ArrayList<>(units);
    }

    @Override
    public String getName() {
        return getStateName();
    }

    @Override
    public ArrayList<String> getValues() {
        return formatValues();
    }

    @Override
    public ArrayList<String> getLabels() {
        return new ArrayList<>(headers);
    }

    @Override
    protected void parse() {
        parseFrame();
    }
}
