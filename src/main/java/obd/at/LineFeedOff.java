/*
 * Command object with the fixed request text AT L0.
 */
package obd.at;

public class LineFeedOff extends AtCommand {

    public LineFeedOff() {
        super("AT L0");
    }

    @Override
    public String getName() {
        return "Line Feed Off";
    }
}
