/*
 * Builds the request "AT SP " plus the given protocol's code and keeps the protocol in a final
 * field; a null protocol fails at getCode.
 */
package obd.at;

import app.obd.pid.ObdProtocol;

/**
 * Sets the OBD protocol.
 *
 */
public class SelectProtocol extends AtCommand {

    private final ObdProtocol protocol;

    public SelectProtocol(ObdProtocol protocol) {
        super("AT SP " + protocol.getCode());
        this.protocol = protocol;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return "Select protocol";
    }

}
