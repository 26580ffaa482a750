/*
 * Command object whose request text is the fixed string ATH1.
 */
package obd.at;

public class EnableHeaders extends AtCommand {

    public EnableHeaders() {
        super("ATH1");
    }

    @Override
    public String getName() {
        return "Enable headers";
    }
}
