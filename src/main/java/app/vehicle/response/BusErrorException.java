/*
 * Marks a reply that contains BUS ERROR, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class BusErrorException extends ResponseException
{

	public BusErrorException()
	{
		super("BUS ERROR");
	}

}
