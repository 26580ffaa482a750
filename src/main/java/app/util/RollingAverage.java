package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Averages a bounded list of boxed numbers, keeping the boxed type of the samples in the result.
 */
public class RollingAverage<T extends Number> {

	private final List<T> samples = new ArrayList<T>();

	/**
	 * push only starts replacing samples once the list already holds more than this, so the list
	 * can reach capacity + 1 samples.
	 */
	private final int capacity;

	public RollingAverage(int capacity) {
		this.capacity = capacity;
	}

	@SuppressWarnings("unchecked")
	public T average() {
		// Stays null for an empty list, so callers get null rather than zero.
		Number total = null;
		for (int i = 0; i < samples.size(); i++) {
			Object sample = samples.get(i);
			// sums the samples; the last sample turns the sum into the average
			if (sample instanceof Integer) {
				if (total == null){
					total = new Integer(((Integer) sample).intValue());
				} else {
					total = new Integer(((Integer) total).intValue() + ((Integer) sample).intValue());
				}
				// The division happens only on the last sample, so total holds a running sum until
				// then.
				if (i+1 == samples.size()) {
					// Integer and Long averages are rounded, e.g. samples 1 and 2 give 3 / 2 =
					// 1.5, which rounds to 2.
					total = new Integer(Math.round((float)total.intValue()/samples.size()));
				}
			} else if(sample instanceof Long) {
				if (total == null){
					total = new Long(((Long) sample).longValue());
				} else {
					total = new Long(((Long) total).longValue() + ((Long) sample).longValue());
				}
				if (i+1 == samples.size()) {
					total = new Long(Math.round((float)total.longValue()/samples.size()));
				}			
			} else if(sample instanceof Float) {
				if (total == null){
					total = new Float(((Float) sample).floatValue());
				} else {
					total = new Float(((Float) total).floatValue() + ((Float) sample).floatValue());
				}
				if (i+1 == samples.size()) {
					// Float and Double averages keep the fraction.
					total = new Float(total.floatValue()) / samples.size();
				}	
			} else if(sample instanceof Double) {
				if (total == null){
					total = new Double(((Double) sample).doubleValue());
				} else {
					total = new Double(((Double) total).doubleValue() + ((Double) sample).doubleValue());
				}
				if (i+1 == samples.size()) {
					total = new Double(total.doubleValue()) / samples.size();
				}	
			}
		}
		return (T) total;
	}

	/**
	 * Adds a sample. Once the buffer holds more than the capacity,
	 * the new sample replaces an existing one instead of growing the buffer.
	 *
	 * @param sample value
	 */
	public void push(T sample) {
		// if buffer is full
		if (samples.size() > capacity) {
			// then shift old
			Collections.rotate(samples, -1);
			// set pointer to new
			samples.set(samples.size() - 1, sample);
		} else {
			// grow buffer
			samples.add(sample);
		}
	}

}
