package obd;

import java.util.ArrayList;

/**
 * A request decoded into one number, shown as it is. Its readings (SOC, SOH) are percentages.
 */
public abstract class FloatDataRequest extends ObdPid {

    protected float value;

    public FloatDataRequest(String command) {
        super(command);
        units.set(0, "%");
    }

    @Override
    public ArrayList<String> getDisplayValues() {
        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(value));
        return values;
    }
}
