/*
 * Sends "22 B1 01" and stores the distance in kilometres. It reports km, or whole miles when
 * imperial is set, and the unit and the value follow that same flag.
 */
package obd.sensors;

import app.obd.pid.commands.ObdPid;
import app.obd.pid.ObdParameter;
import java.util.ArrayList;

public class OdometerPid extends ObdPid {
    float odometerKm = 0;

    public OdometerPid() {
        super("22 B1 01");
        this.labels.set(0, getLabel());
    }

    public float getMiles() {
        return getRoundedMiles();
    }

    public float getRoundedMiles() {
        // Math.round yields a whole number, so 100 km (62.137 mi) is reported as 62.0.
        return Math.round(odometerKm * 0.6213712f);
    }

    public float getKilometers() {
        return odometerKm;
    }

    @Override
    public ArrayList<String> getUnits() {
        return new ArrayList<String>() {{ add(imperial?"mi":"km"); }};
    }

    @Override
    public ArrayList<String> getValues() {
        // Imperial output goes through getMiles and is therefore rounded, while km is the stored
        // float as parsed.
        return new ArrayList<String>() {{ add(String.valueOf(imperial?getMiles():getKilometers())); }};
    }


    @Override
    public String getLabel() {
        return ObdParameter.ODOMETER.getDescription();
    }

    @Override
    public void parse() {
        // 24-bit big-endian value in km
        odometerKm = (response.get(5) * 65536) + (response.get(6) * 256) + response.get(7);
    }
}
