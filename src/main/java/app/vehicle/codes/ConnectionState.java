/*
 * Connection and OBD link states, each with a distinct single-bit code from 0x01 to 0x400, so
 * codes cannot overlap if OR-ed into a mask.
 */
package app.vehicle.codes;

public enum ConnectionState {
    NO_COMMUNICATION(0x01),
    COMMUNICATION_DISABLED(0x02),
    COMMUNICATION_MOCK(0x04),
    COMMUNICATION_OK(0x08),

    COMMUNICATION_CONNECTING(0x10),
    COMMUNICATION_CONNECTED(0x20),
    COMMUNICATION_ERROR_CONNECTING(0x40),
    OBD_READY(0x80),

    OBD_RECEIVING_DATA(0x100),
    OBD_DISCONNECTED(0x200),
    OBD_NOT_SUPPORTED(0x400);



    private final int code;

    ConnectionState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

}
