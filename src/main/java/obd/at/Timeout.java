package obd.at;

public class Timeout extends AtCommand {

    public Timeout(int diff) {
        // Only the low 8 bits are sent, in lowercase hex: 300 (0x12C) becomes "2c".
        super("AT ST " + Integer.toHexString(diff & 0xFF));
    }

    @Override
    public String getName() {
        return "Timeout";
    }

}
