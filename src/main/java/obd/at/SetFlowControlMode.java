/*
 * Appends the given mode unchanged to ATFCSM to form the request.
 */
package obd.at;

public class SetFlowControlMode extends AtCommand {

    public SetFlowControlMode(String mode) {
        super("ATFCSM" + mode);
    }

    @Override
    public String getName() {
        return "Set flow control mode";
    }
}
