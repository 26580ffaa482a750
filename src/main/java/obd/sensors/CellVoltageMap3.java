/*
 * Reads two voltages from request 22 B0 11 and renders them as one comma-separated string of 12
 * evenly spaced voltages, each rounded to three places by NumberUtils.round. Until parseResponse
 * runs, every entry is built from zeros.
 */
package obd.sensors;

import app.obd.pid.ObdParameter;
import app.util.NumberUtils;
import obd.ObdPid;
import java.util.ArrayList;
import java.util.Arrays;

public class CellVoltageMap3  extends ObdPid {

    private static final String className = CellVoltageMap3 .class .getName();
	private float[] rawValues = new float[5];

	public CellVoltageMap3() {
        super("22 B0 11");
        units = new ArrayList<String>( ) {{
            add("V");
        }};
        names = Arrays.asList(ObdParameter.CELLS_VOLTAGE_3_MAP.getDescription());
	}

	@Override
    public ArrayList<String> getDisplayValues() {
		ArrayList<String> result = new ArrayList<String>();
		String val = "";
		// The step is a twelfth of the gap, so entries run from rawValues[0] up to 11/12 of the
		// way to rawValues[1]: 3.9 and 4.02 give 3.9, 3.91, ..., 4.01.
		float deltaStep = (rawValues[1]-rawValues[0])/12;
		for (int i=0; i<12; i++) {
			val = val.concat(String.valueOf(NumberUtils.round(rawValues[0] + i*deltaStep,3)));
			// Commas go only between entries, so none follows the twelfth.
			if (i+1<12)
				val = val.concat(",");
		}
		
		result.add(val);					
		return result;
    }

	@Override
    public String getPidName () {
        return ObdParameter.CELLS_VOLTAGE_3_MAP.getDescription();
    }


    @Override
	protected void parseResponse() {	
        // Raw value in two-thousandths of a volt above 1 V, so 5800 gives 3.9 V.
        rawValues[0] = 1 + (response.get(6) * 256 + response.get(7)) / 2000f;
        rawValues[1] = 1 + (response.get(8) * 256 + response.get(11)) / 2000f;
        rawValues[2] =  response.get(14) / 2f - 40;
        rawValues[3] =  response.get(12) / 2f - 40;
        rawValues[4] =  response.get(13) / 2f - 40;
	}
}
