/*
 * Appends the address to AT CRA; a null or empty address sends plain AT CRA.
 */
package obd.at;

public class SetCanReceiveAddress extends AtCommand {

    public SetCanReceiveAddress(String address) {
        super("AT CRA" + (address != null && !address.equals("") ? address : ""));
    }

    @Override
    public String getName() {
        return "Set CAN receive address";
    }
}
