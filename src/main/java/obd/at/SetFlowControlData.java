/*
 * Appends the given data unchanged to ATFCSD to form the request.
 */
package obd.at;

public class SetFlowControlData extends AtCommand {

    public SetFlowControlData(String data) {
        super("ATFCSD" + data);
    }

    @Override
    public String getName() {
        return "Set flow control data";
    }
}
