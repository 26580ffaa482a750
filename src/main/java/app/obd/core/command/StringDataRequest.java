package app.obd.core.command;

/**
 * A request whose reply carries text (the VIN) as character codes.
 */
public abstract class StringDataRequest extends ObdPid {

    public StringDataRequest(String command) {
        super(command);
    }
}
