/*
 * Runs StationFinder's nearby-station fetch against a StationServer on a local port and records
 * every event posted on the default EventBus. setUp starts the server, points the finder's encoded
 * endpoint text at it through map, and registers the recorder; tearDown undoes both. fetch waits
 * for exactly three events, and each test changes any other encoded text before calling it.
 */
package app.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.model.ArrayPayload;
import app.net.model.StateHolder;
import app.vehicle.codes.NetworkState;
import standin.StationServer;

@RunWith(RobolectricTestRunner.class)
public class StationFinderTest {

    /**
     * Subscribes to Object, so it receives every event posted on the default bus in the order
     * posted; the copy-on-write list lets fetch read its size while events are being added from
     * another thread.
     */
    public static class Recorder {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Recorder recorder = new Recorder();
    private StationServer server;

    /** Maps one of StationFinder's encoded texts, as it stands, to a value (see StringDecrypter). */
    private static void map(String field, String value) throws Exception {
        // Reads the static field's current value and sets a system property whose name is built
        // from that value; the field must be static, since it is read with get(null).
        Field f = StationFinder.class.getDeclaredField(field);
        f.setAccessible(true);
        System.setProperty("standin.decode." + f.get(null), value);
    }

    @Before
    public void setUp() throws Exception {
        // Given port 0, the server's actual port is then read from getPort and put into the
        // endpoint.
        server = new StationServer(0, "test-key", new File("stubs/stations.json"));
        server.start();
        map("encodedEndpoint", "https://127.0.0.1:" + server.getPort() + "/poi/");
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
        server.stop();
    }

    /** Fetches at 45.0, 10.0 and returns what was posted: NET_SENDING, the payload, the end state. */
    private List<Object> fetch() throws InterruptedException {
        StationFinder.getInstance(RuntimeEnvironment.getApplication()).fetchNearbyStations(45.0, 10.0);
        // Polls up to 500 times at 20 ms, about ten seconds in all, idling the main looper each
        // turn so events queued for it are delivered; it stops early once three have arrived.
        for (int i = 0; i < 500 && recorder.events.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, recorder.events.size());
        assertEquals(NetworkState.NET_SENDING, ((StateHolder) recorder.events.get(0)).getState());
        return recorder.events;
    }

    @Test
    public void aWrongKeyGivesTheErrorState() throws Exception {
        // Mapped after setUp and before fetch, so only this test's request carries the wrong key.
        map("encodedApiKey", "wrong-key");
        List<Object> events = fetch();
        // A refused key gives a payload whose array is null, then the NET_ERROR state.
        assertNull(((ArrayPayload) events.get(1)).getArray());
        assertEquals(NetworkState.NET_ERROR, ((StateHolder) events.get(2)).getState());
    }
}
