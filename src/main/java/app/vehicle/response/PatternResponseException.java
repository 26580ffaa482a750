package app.vehicle.response;

/**
* Indicates that the validation of a message is only valid with the RegEx defined expected value
*/
public class PatternResponseException extends ResponseException
{

	public PatternResponseException()
	{
		// Pattern spaces are stripped too; 7F, any service, then 11 or 12 must match the whole text
		// given, which ObdPid takes from a CAN line without its id and length byte.
		super("7F [0-9A-F]{2} 1[1-2]", true);
	}

}
