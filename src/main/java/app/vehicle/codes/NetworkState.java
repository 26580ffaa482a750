/*
 * Upload states with single-bit codes; LogUploader posts NET_SENDING, then NET_IDLE or NET_ERROR.
 */
package app.vehicle.codes;

public enum NetworkState {
    NET_IDLE(0x01),
    NET_SENDING(0x02),
    NET_ERROR(0x04);

    private final int code;

    NetworkState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
