package app.vehicle.response;

/**
 * Indicates that an error occurred while reading the response from the sensor
 */
public class ResponseReadException extends RuntimeException
{

	/**
	 * Extends RuntimeException directly, so it has no reply matching.
	 */
	public ResponseReadException(String message)
	{
		super("Error reading response: " + message);
	}
}
