package app.vehicle.response;

/**
* Indicates that the validation of a message is only valid with the RegEx defined expected value
*/
public class PatternResponseException extends ResponseException
{

	public PatternResponseException()
	{
		// Pattern spaces are stripped too; 7F0[0-A]1[1-2] must match the whole reply.
		super("7F 0[0-A] 1[1-2]", true);
	}

}
