/*
 * Reaches a Wi-Fi OBD adapter over TCP. It keeps BluetoothGatewayService's job handling and
 * replaces only how the socket is opened, checked, read and written.
 */
package ev.watchdog.io;

import app.security.DebugLogger;

import ev.watchdog.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs OBD command jobs like BluetoothGatewayService, over a TCP socket to a Wi-Fi adapter at the
 * host:port address chosen in settings.
 */
public class WifiGatewayService extends BluetoothGatewayService {
    private static final DebugLogger LOGGER = DebugLogger.getInstance();
    private static final String logTag = WifiGatewayService.class.getName();

    private Socket socket = null;

    /**
     * connect stops the service itself when the socket cannot be opened.
     */
    @Override
    public void start() throws IOException {
        LOGGER.logDebug(logTag, "Starting service..");
        connect();
    }

    @Override
    public void stop() {
        // The parent's stop runs first; a null socket means openSocket never made a connection, so
        // there is nothing to close.
        super.stop();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.logErrorWithTrace(logTag, "Error closing socket..", e);
            }
        }
    }

    @Override
    protected void openSocket() throws IOException {
        String address = preferences.getString(getString(R.string.pref_connect_wifi_address_option_key),
                getString(R.string.default_wifi_address));
        int colon = address.lastIndexOf(':');
        socket = WifiSocketConnector.connect(new InetSocketAddress(address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1).trim())));
    }

    @Override
    protected boolean isConnected() {
        // A Java socket still reports isConnected after it is closed, so isClosed must also be
        // checked.
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }
}
