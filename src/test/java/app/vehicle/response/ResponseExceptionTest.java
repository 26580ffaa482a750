/*
 * Gives each error-reply exception type a raw adapter reply it should recognise, including one in
 * lower case with trailing carriage returns, and checks that an ordinary data reply, a header
 * followed by data bytes, does not match NoDataException.
 */
package app.vehicle.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResponseExceptionTest {

    @Test
    public void eachErrorReplyIsRecognisedWhateverItsSpacingAndCase() {
        assertTrue(new NoDataException().matchesResponse("no data\r\r"));
        assertTrue(new UnableToConnectException().matchesResponse("UNABLE TO CONNECT"));
        assertTrue(new BusErrorException().matchesResponse("BUS ERROR"));
        assertTrue(new CanErrorException().matchesResponse("CAN ERROR"));
        assertTrue(new Err94Exception().matchesResponse("ERR94"));
        assertTrue(new StoppedException().matchesResponse("STOPPED"));
        assertTrue(new UnknownResponseException().matchesResponse("?"));
        assertTrue(new GenericErrorException().matchesResponse("<RX ERROR"));
        assertFalse(new NoDataException().matchesResponse("7EC 03 62 B0 46 00 00 00 00"));
    }
}
