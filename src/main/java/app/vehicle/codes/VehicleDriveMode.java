/*
 * Drive modes numbered 1 to 5 in sequence rather than as bits: DVMODE_NEUTRAL's 0x03 equals 0x01 |
 * 0x02.
 */
package app.vehicle.codes;

public enum VehicleDriveMode {
    DVMODE_PARKED(0x01),
    DVMODE_REVERSE(0x02),
    DVMODE_NEUTRAL(0x03),
    DVMODE_DRIVE(0x04),
    DVMODE_BREGEN(0x05);

    private final int code;

    VehicleDriveMode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
