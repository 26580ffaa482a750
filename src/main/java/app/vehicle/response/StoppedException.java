/*
 * Marks a reply that contains STOPPED, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class StoppedException extends ResponseException
{

	public StoppedException()
	{
		super("STOPPED");
	}

}
