/*
 * Accumulates value times weight and the total weight; average() divides the first by the second,
 * and reset clears both plus the count.
 */
package app.util;

public class WeightedAverage 
{
	private double weightedSum;
	private double totalWeight;
	private int n;

	public WeightedAverage()
	{
		reset();
	}
	public void reset()
	{
		weightedSum = 0;
		totalWeight = 0;
		n = 0;
	}
	public double average()
	{
		// Returns 0 when the weights sum to zero. Example: add(10,1) and add(20,3) give 70 / 4 =
		// 17.5.
		return totalWeight != 0 ? weightedSum / totalWeight : 0;
	}

	public int getCount()
	{
		return n;
	}

	public float floatAverage()
	{
		return (float) average();
	}

	public void add(double value, double weight)
	{
		totalWeight += weight;
		weightedSum += value*weight;
		n++;
	}

}
