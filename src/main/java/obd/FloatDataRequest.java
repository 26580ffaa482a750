package obd;

import java.util.ArrayList;

/**
 * A request decoded into one number, shown as it is.
 */
public abstract class FloatDataRequest extends ObdPid {

    protected float value;

    public FloatDataRequest(String command) {
        super(command);
    }

    @Override
    public ArrayList<String> getDisplayValues() {
        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(value));
        return values;
    }
}
