package app.net.model;

import app.obd.pid.VehicleModel;

/**
 * Fields are set only here; model is stored as given and may be null.
 */
public class ConnectionResult {
    private boolean enabled;
    private VehicleModel model;

    public ConnectionResult(boolean enabled, VehicleModel model) {
        this.enabled = enabled;
        this.model = model;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public VehicleModel getModel() {
        return this.model;
    }
}
