package obd.at;

import app.obd.pid.ObdParameter;

/**
 * <p>SetHeader class.</p>
 *
 */
public class SetHeader extends AtCommand {

    /**
     * <p>Constructor for SetHeader.</p>
     *
     * @param header a {@link String} object.
     */
    public SetHeader(String header) {
        // The header hex is appended directly after ATSH with no space. The caller supplies the
        // formatting.
        super("ATSH" + header);
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return ObdParameter.HEADER.getDescription();
    }
}
