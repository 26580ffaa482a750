package app.util;

/**
 * Running statistics of samples: how many, their average, and the latest one.
 */
public class Accumulator {

    private double sum;
    private int count;
    private Double last;

    public void add(double value) {
        sum += value;
        count++;
        last = value;
    }

    /**
     * The latest sample, or null when there is none.
     */
    public Double last() {
        return last;
    }

    public int size() {
        return count;
    }

    public int getCount() {
        return count;
    }

    /**
     * The mean of the samples, 0 when there is none.
     */
    public float getAverage() {
        return count > 0 ? (float) (sum / count) : 0f;
    }

    public void clear() {
        sum = 0;
        count = 0;
        last = null;
    }
}
