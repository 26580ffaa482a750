/*
 * Base for adapter setup commands: buffer filling and parsing do nothing, and the raw response
 * string is reported as the single value.
 */
package obd.at;

import app.obd.core.command.ObdPid;

import java.util.ArrayList;

public abstract class AtCommand extends ObdPid {

    public AtCommand(String command) {
        super(command);
    }

    public ArrayList<String> getLines() {
        return getValues();
    }

    /** {@inheritDoc} */
    @Override
    protected void fillBuffer() {

    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {{add(getResponse());}};
    }

    @Override
    protected void parse() {

    }
}
