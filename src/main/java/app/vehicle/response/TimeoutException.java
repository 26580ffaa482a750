package app.vehicle.response;

/**
 * This exception is thrown when an expected message was not received within the given time span
 */
public class TimeoutException extends RuntimeException
{

	/**
	 * Shares its simple name with java.util.concurrent.TimeoutException; check imports.
	 */
	public TimeoutException()
	{
		super("Timeout while waiting for response");
	}

}
