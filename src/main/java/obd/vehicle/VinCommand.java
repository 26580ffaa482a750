/*
 * Requests 1A 80 and builds a 17-character VIN from three fixed slices of the response bytes, each
 * byte taken as one character.
 */
package obd.vehicle;

import app.obd.core.command.StringDataRequest;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;

public class VinCommand extends StringDataRequest {

    String value = "";

    public VinCommand() {
        super("1A 80");
        this.labels.set(0, getName());
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>(){{add(value);}};
    }

    @Override
    public String getName() {
        return ObdParameter.VIN.getDescription();
    }

    @Override
    public boolean isValid() {
        return value.matches("^[A-HJ-NPR-Za-hj-npr-z\\d]{11}\\d{6}$");
    }

    @Override
    public void parse() {
        StringBuilder stringBuilder = new StringBuilder(17);

        for (Integer d : dataBytes) {
            stringBuilder.append((char) d.intValue());
        }

        // Takes characters 23–26, 29–35 and 38–43, giving 4 + 7 + 6 = 17; fewer than 44 bytes
        // makes substring throw.
        value = stringBuilder.substring(23, 27) + stringBuilder.substring(29, 36) + stringBuilder.substring(38, 44);
    }
}
