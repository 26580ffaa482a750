/*
 * Sends AT ST with the low byte of timeout in lowercase hex, unpadded, e.g. 300 becomes 2c.
 */
package obd.at;

public class Timeout extends AtCommand {

    public Timeout(int timeout) {
        super("AT ST " + Integer.toHexString(timeout & 0xFF));
    }

    @Override
    public String getName() {
        return "Timeout";
    }

}
