/*
 * Marks a reply that contains CAN ERROR, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class CanErrorException extends ResponseException
{
	public CanErrorException()
	{
		super("CAN ERROR");
	}
}
