package app.net.model;

import app.obd.pid.VehicleModel;

/**
 * Fields are set only here; info is stored as given and may be null.
 */
public class ConnectionResult {
    private boolean enabled;
    private VehicleModel info;

    public ConnectionResult(boolean enabled, VehicleModel info) {
        this.enabled = enabled;
        this.info = info;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public VehicleModel getInfo() {
        return this.info;
    }
}
