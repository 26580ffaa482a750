/*
 * Passes CanFrameCommand a pattern for a 3-digit hex ID followed by eight space-separated hex
 * bytes, and decodes a distance in kilometres from the frame. parse stores the kilometres.
 * getValues and getUnits then choose kilometres or rounded miles by the inherited imperial flag,
 * and isValid bounds the stored distance.
 */
package obd.hybrid;

import app.obd.core.command.CanFrameCommand;
import app.obd.pid.ObdParameter;

import java.util.ArrayList;

public class OdometerAltCommand extends CanFrameCommand {

    float distanceKm = 0;

    /**
     * <p>Constructor for OdometerAltCommand.</p>
     */
    public OdometerAltCommand() {
        super("[0-9a-fA-F]{3}(\\s[0-9a-fA-F][0-9a-fA-F]){8}");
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
        // Rounds to whole miles, e.g. 1000.0 km gives 621.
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

    @Override
    public boolean isValid() {
        // Accepts 0 to 1,000,000 km, both ends included.
        return !(distanceKm < 0) && !(distanceKm > 1000000);
    }

    /** {@inheritDoc} */
    @Override
    public void parse() {

        // Bytes 6–8 form a little-endian 24-bit count of tenths, e.g. 0x10 0x27 0x00 gives 10000,
        // which is 1000.0 km.
        int km = (dataBytes.get(8) * 65536) + (dataBytes.get(7) * 256) + (dataBytes.get(6));
        distanceKm = ((float) km) / 10;

        logger.logDebug(logTag, "Value: " + distanceKm + "\n");
    }
}
