package obd.core.ev.commands;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.vehicle.response.NoDataException;
import app.vehicle.response.PatternResponseException;
import app.vehicle.response.TimeoutException;
import obd.at.EnableHeaders;
import obd.at.SetHeader;
import obd.sensors.BatterySoc;
import obd.sensors.SpeedPid;
import obd.sensors.VinQuery;
import standin.Elm327Adapter;

@RunWith(RobolectricTestRunner.class)
public class ObdPidTest {

    @Test
    public void errorRepliesRaiseTheirExceptions() throws Exception {
        Elm327Adapter elm = new Elm327Adapter(Paths.get("stubs/tables/kia_niro_64.txt"));
        try (Socket link = new Socket(InetAddress.getLoopbackAddress(), elm.listen(0))) {
            InputStream in = link.getInputStream();
            OutputStream out = link.getOutputStream();
            new EnableHeaders().run(in, out);
            new SetHeader("7E3").run(in, out);
            // 7EB 03 7F 22 12: the request is not supported
            assertThrows(PatternResponseException.class, () -> new VinQuery().run(in, out));
            assertThrows(NoDataException.class, () -> new SpeedPid().run(in, out));
        } finally {
            elm.close();
        }
        // A reply that never reaches the prompt
        InputStream cut = new ByteArrayInputStream("789 05 62 B0 46".getBytes());
        assertThrows(TimeoutException.class, () -> new BatterySoc().run(cut, new ByteArrayOutputStream()));
    }
}
