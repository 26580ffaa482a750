/*
 * Marks a reply that contains UNABLE TO CONNECT, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class UnableToConnectException extends ResponseException
{

	public UnableToConnectException()
	{
		super("UNABLE TO CONNECT");
	}

}
