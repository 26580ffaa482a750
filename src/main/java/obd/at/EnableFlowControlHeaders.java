/*
 * Request is ATFCSH followed by the caller's header text, appended unchanged.
 */
package obd.at;

public class EnableFlowControlHeaders extends AtCommand {

    public EnableFlowControlHeaders(String header) {
        super("ATFCSH" + header);
    }

    @Override
    public String getName() {
        return "Enable flow control headers";
    }
}
