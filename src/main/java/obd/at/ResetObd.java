package obd.at;

/**
 * <p>ResetObd class.</p>
 *
 */
public class ResetObd extends AtCommand {

    /**
     * <p>Constructor for ResetObd.</p>
     */
    public ResetObd() {
        // AT Z resets the adapter, so earlier AT settings no longer apply.
        super("AT Z");
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "Reset OBD";
    }
}
