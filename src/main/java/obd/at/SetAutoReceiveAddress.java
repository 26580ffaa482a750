/*
 * Command object with the fixed request text AT AR.
 */
package obd.at;

public class SetAutoReceiveAddress extends AtCommand {

    public SetAutoReceiveAddress() {
        super("AT AR");
    }

    @Override
    public String getName() {
        return "Set automatic receive address";
    }
}
