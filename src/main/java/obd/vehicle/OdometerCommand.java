package obd.vehicle;

import app.obd.core.command.ObdPid;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;

public class OdometerCommand extends ObdPid {

    float distanceKm = 0;

    /**
     * <p>Constructor for OdometerCommand.</p>
     */
    public OdometerCommand() {
        super("22 B0 02");
        labels.set(0, getName());
    }

    /**
     * <p>getMilesValue.</p>
     *
     * @return a float.
     */
    public float getMilesValue() {
        return getRoundedMiles();
    }

    /**
     * <p>getRoundedMiles.</p>
     *
     * @return a float.
     */
    public float getRoundedMiles() {
        // Rounds to whole miles, e.g. 1000 km gives 621.37, which becomes 621.
        return Math.round(distanceKm * 0.6213712F);
    }

    /**
     * <p>getKilometers.</p>
     *
     * @return a float.
     */
    public float getKilometers() {
        return distanceKm;
    }

    @Override
    public ArrayList<String> getUnits() {
        return new ArrayList<String>() {{
            add(imperial ? "mi" : "km");
        }};
    }

    @Override
    public ArrayList<String> getValues() {
        return new ArrayList<String>() {{
            add(String.valueOf(imperial ? getMilesValue() : getKilometers()));
        }};
    }

    @Override
    public String getName() {
        return ObdParameter.ODOMETER.getDescription();
    }

    /** {@inheritDoc} */
    @Override
    public void parse() {

        int km = 0;
        int miles = 0;

        // Both reads need at least 27 bytes, although the highest index read is 21. Shorter data
        // leaves km and miles at 0.
        if (dataBytes.size() >= 27) {
            km = dataBytes.get(14) * 65536 + dataBytes.get(15) * 256 + dataBytes.get(16);
        }

        if (dataBytes.size() >= 27) {
            // This skips bytes 18 and 19 and takes the high byte from 17, then 20 and 21.
            miles = dataBytes.get(17) * 65536 + dataBytes.get(20) * 256 + dataBytes.get(21);
        }

        // A non-zero km wins. Otherwise the miles are converted. If both are zero,
        // -9999 is stored as the no-reading value.
        if (km != 0) {
            distanceKm = km;
        } else if (miles != 0) {
            // For example, miles = 100 gives 100 / 0.6213712 = 160.93, which floors to 160 km.
            distanceKm = (float)Math.floor(miles / 0.6213712F);
        } else {
            distanceKm = -9999.0f;
        }
    }

}
