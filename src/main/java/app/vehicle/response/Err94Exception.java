/*
 * Marks a reply that contains ERR94, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class Err94Exception extends ResponseException
{

	public Err94Exception()
	{
		super("ERR94");
	}

}
