/*
 * Marks a reply that contains BUS INIT... ERROR, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class BusInitErrorException extends ResponseException
{
	public BusInitErrorException()
	{
		super("BUS INIT... ERROR");
	}
}
