/*
 * GPS states with single-bit codes 0x01 to 0x40, one distinct bit each, returned by getCode.
 */
package app.vehicle.codes;

public enum GpsStatus {
    GPS_NOT_SUPPORTED(0x01),
    GPS_FIX(0x02),
    GPS_NO_FIX(0x04),
    GPS_STARTED(0x08),
    GPS_STOPPED(0x10),
    GPS_READY(0x20),
    GPS_NOT_USED(0x40);

    private final int code;

    GpsStatus(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
