/*
 * Operating modes coded as the powers of two 1 through 64, so each mode has its own distinct bit.
 */
package app.vehicle.codes;

public enum OperatingMode {
    OPMODE_STATIONARY(1),
    OPMODE_CHARGING(2),
    OPMODE_MOVING(4),
    OPMODE_ENGINE(8),
    OPMODE_MOTORS_POWER(16),
    OPMODE_MOTORS_REGEN(32),
    OPMODE_GENERATOR(64);

    private final int code;

    OperatingMode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
