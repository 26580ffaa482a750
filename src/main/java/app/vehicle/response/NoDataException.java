/*
 * Marks a reply that contains NO DATA, ignoring whitespace and letter case.
 */
package app.vehicle.response;

public class NoDataException extends ResponseException
{
	public NoDataException()
	{
		super("NO DATA");
	}
}
