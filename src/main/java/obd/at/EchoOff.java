package obd.at;

/**
 * <p>EchoOff class.</p>
 *
 */
public class EchoOff extends AtCommand {

    /**
     * <p>Constructor for EchoOff.</p>
     */
    public EchoOff() {
        // AT E0 stops the adapter echoing the commands it receives.
        super("AT E0");
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "Echo Off";
    }
}
