/*
 * Command that performs no I/O: start only records the start time, the echo, write, read, buffer
 * and parse steps are empty, and the reported value is the command string given to the
 * constructor, with a dash unit and a fixed label.
 */
package obd.vehicle;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;
import app.security.DebugLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class NopCommand extends ObdPid {

    private static final String TAG = NopCommand.class.getName();
    private static final DebugLogger log = DebugLogger.getInstance();

    public NopCommand(String code) {
        super(code);
        this.units = Arrays.asList("-");
        this.labels = Arrays.asList(ObdParameter.NOP_COMMAND.getDescription());
    }

    @Override
    public void start(InputStream in, OutputStream out) {
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void readEcho(InputStream in) {

    }

    @Override
    protected void writeRequest(OutputStream out) {

    }

    @Override
    protected void readResponse(InputStream in) {

    }

    @Override
    protected void fillBuffer() {

    }

    @Override
    protected void parse() {

    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>(){{
            add(command);
        }};
    }

    @Override
    public String getName() {
        return "NOP command";
    }
}
