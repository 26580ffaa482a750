package app.obd;

import java.util.ArrayList;
import java.util.List;

/**
 * The root command under the names of the battery and motor state commands: parameters for the
 * labels, data for the reply's ints, getStateName and update.
 */
public abstract class ObdPid extends obd.core.ev.commands.ObdPid {

    protected final List<Integer> data = buffer;
    protected List<String> parameters = labels;

    public ObdPid(String command) {
        super(command);
    }

    public abstract String getStateName();

    protected abstract void update();

    @Override
    public String getName() {
        return getStateName();
    }

    @Override
    public ArrayList<String> getLabels() {
        return new ArrayList<>(parameters);
    }

    @Override
    protected void parse() {
        update();
    }
}
