/*
 * Two logging states with the bit codes 0x01 and 0x02, read through getCode.
 */
package app.vehicle.codes;

public enum LoggingState {
    LOG_DISABLED(0x01),
    LOG_ENABLED(0x02);

    private final int code;

    LoggingState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
