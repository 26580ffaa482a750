/*
 * Base for reply errors: each subclass fixes an expected text, matchesResponse records a reply and
 * tests it against that text, and getMessage reports the recorded reply together with the command
 * given through setCommand.
 */
package app.vehicle.response;

import app.security.DebugLogger;

/**
 * Generic exception thrown to signal any non-valid message from the OBDII dongle
 */
public class ResponseException extends RuntimeException
{
	private static final DebugLogger log = DebugLogger.getInstance();
	private static final String className = ResponseException.class.getName();

	private String response;
	private String command;
	private String expected;
	/**
	 * False unless the two-argument constructor sets it, so single-argument subclasses use
	 * substring matching.
	 */
	private boolean useRegex;

	protected ResponseException(String expected)
	{
		this.expected = expected;
	}

	protected ResponseException(String expected, boolean useRegex)
	{
		this.expected = expected;
		this.useRegex = useRegex;
	}

	/**
	 * Removes every whitespace character and uppercases, so a reply of no data followed by a
	 * carriage return becomes NODATA; null becomes the empty string.
	 */
	private static String normalize(String response)
	{
		return response != null ? response.replaceAll("\\s", "").toUpperCase() : "";
	}

	public boolean matchesResponse(String response) {
		// Kept even when the check fails, so getMessage shows the last reply tested.
		this.response = response;

	    // Regex mode normalizes the pattern too, so its spaces are dropped, and matches needs the
	    // whole reply to fit, unlike the substring test below.
	    if(useRegex) {
	    	// Force pattern
			return normalize(response).matches(normalize(expected));
		} else {
			return normalize(response).contains(normalize(expected));
		}
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	@Override
	public String getMessage()
	{
		// If setCommand was never called, the command prints as null.
		return "Error running " + command + ", response: " + response;
	}
}
