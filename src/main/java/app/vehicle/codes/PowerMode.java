/*
 * Power modes with single-bit codes 0x01 to 0x08; getCode returns that bit.
 */
package app.vehicle.codes;

public enum PowerMode {
    MODE_IDDLE(0x01),
    MODE_ELECTRIC(0x02),
    MODE_REGEN(0x04),
    MODE_ENGINE(0x08);

    private final int code;

    PowerMode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
