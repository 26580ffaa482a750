package obd;

import java.util.ArrayList;
import java.util.List;

/**
 * The root command under the names of the battery and sensor commands: names for the labels,
 * response for the reply's ints, getPidName, getDisplayValues and parseResponse.
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> response = buffer;
    protected List<String> names = labels;

    public ObdPid(String command) {
        super(command);
    }

    public abstract String getPidName();

    public abstract ArrayList<String> getDisplayValues();

    protected abstract void parseResponse();

    @Override
    public String getName() {
        return getPidName();
    }

    @Override
    public ArrayList<String> getValues() {
        return getDisplayValues();
    }

    @Override
    public ArrayList<String> getLabels() {
        return new ArrayList<>(names);
    }

    @Override
    protected void parse() {
        parseResponse();
    }
}
