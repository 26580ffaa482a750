/*
 * Plain holder pairing a cell's id with its voltage.
 */
package app.vehicle;

public class CellReading
{
    public int cellId;
    public float voltage;

    public CellReading(int id, float value) {
        cellId = id;
        voltage = value;
    }
}
