/*
 * Requests 09 02, rebuilds a 17-character VIN from three slices of the response bytes, and reports
 * it as the single value.
 */
package obd.hybrid;

import app.obd.core.command.StringDataRequest;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;

public class VinAltCommand extends StringDataRequest {

    String value = "";

    public VinAltCommand() {
        super("09 02");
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

        // Characters 6–8, 11–17 and 20–26 give 3 + 7 + 7 = 17; fewer than 27 bytes makes substring
        // throw.
        value = stringBuilder.substring(6, 9) + stringBuilder.substring(11, 18) + stringBuilder.substring(20, 27);
    }
}
