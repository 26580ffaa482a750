package obd.core.ev.commands;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.vehicle.response.PatternResponseException;
import app.vehicle.response.TimeoutException;
import obd.sensors.BatterySoc;

@RunWith(RobolectricTestRunner.class)
public class ObdPidTest {

    /** The reply arrives after the request: what is there before it is skipped. */
    private static InputStream reply(String text) {
        return new ByteArrayInputStream(text.getBytes()) {
            private boolean asked;

            @Override
            public synchronized int available() {
                if (!asked) {
                    asked = true;
                    return 0;
                }
                return super.available();
            }
        };
    }

    @Test
    public void errorRepliesRaiseTheirExceptions() {
        // 7E8 03 7F 01 12: a service 01 request is not supported
        assertThrows(PatternResponseException.class, () -> new BatterySoc().run(reply("7E8 03 7F 01 12 AA AA AA AA\r\r>"), new ByteArrayOutputStream()));
        // A reply that never reaches the prompt
        assertThrows(TimeoutException.class, () -> new BatterySoc().run(reply("789 05 62 B0 46"), new ByteArrayOutputStream()));
    }
}
