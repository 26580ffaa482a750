/*
 * Marks any reply containing a question mark, since the expected text is just ?.
 */
package app.vehicle.response;

public class UnknownResponseException extends ResponseException
{
    public	UnknownResponseException() {
        super("?");
    }
}
