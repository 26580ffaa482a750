package app.obd.pid;

/**
 * The ELM327 protocol numbers, as AT SP takes them: 6 is ISO 15765-4 CAN (11 bit, 500 kbaud).
 */
public enum ObdProtocol {

    ISO_15765_4_CAN('6');

    private final char code;

    ObdProtocol(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}
