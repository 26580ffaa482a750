package app.vehicle.response;

/**
 * Indicates that the sensor reported an error regarding our command
 */
public class GenericErrorException extends ResponseException
{
	public GenericErrorException()
	{
		// Substring "ERROR" also matches BUS, CAN and BUS INIT errors.
		super("ERROR");
	}
}
