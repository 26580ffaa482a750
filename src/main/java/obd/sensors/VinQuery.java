/*
 * Reads the vehicle identification number from request 22 F1 90 by turning each reply byte into a
 * character and joining three fixed slices into 17 characters.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import obd.StringDataRequest;
import java.util.ArrayList;

public class VinQuery extends StringDataRequest {
    String vin = "";

    public VinQuery() {
        super("22 F1 90");
        this.names.set(0, getPidName());
    }

    @Override
    public ArrayList<String> getDisplayValues() {
        return new ArrayList<String>() {{
                add(vin);
            }};
    }

    @Override
    public String getPidName () { return ObdParameter.VIN.getDescription();}

    @Override
    public boolean isValid () {
        // Valid only as 11 letters or digits without I, O or Q, in either case, followed by 6
        // digits.
        return vin.matches("^[A-HJ-NPR-Za-hj-npr-z\\d]{11}\\d{6}$");
    }

    @Override
    public void parseResponse() {
        StringBuilder s = new StringBuilder(17);
        for (Integer i:response)
            s.append((char)(int)i);

        // Slices of 3, 7 and 7 characters skip the positions between them; a reply shorter than 27
        // characters makes substring throw.
        vin = s.substring(6,9) + s.substring(11,18) + s.substring(20,27);
    }
}
