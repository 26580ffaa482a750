/*
 * Opens a TCP connection to a Wifi adapter by running the connect inside an AsyncTask and blocking
 * the caller until it finishes. A failed connect comes back as a null socket, which is turned into
 * an IOException, so a caller gets either a connected Socket or an exception.
 */
package ev.watchdog.io;

import android.os.AsyncTask;

import app.security.DebugLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiSocketConnector {

	private static final String TAG = WifiSocketConnector.class.getName();
	private static final DebugLogger LOG = DebugLogger.getInstance();

	public static Socket connect(final InetSocketAddress address) throws IOException {
		Socket socket;
		LOG.logDebug(TAG, "Starting Wifi connection..");
		try {
			AsyncTask<InetSocketAddress, Void, Socket> task = new AsyncTask<InetSocketAddress, Void, Socket>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Socket doInBackground(InetSocketAddress... inetSocketAddresses) {
					Socket socket = new Socket();
					try {
						// Binding to null takes an ephemeral local port and the wildcard address,
						// and the connect gives up after 5000 ms.
						socket.bind(null);
						socket.connect(address, 5000);
					} catch (Exception ex) {
						LOG.logErrorWithTrace(TAG,"Could not connect to Wifi adapter address ("+ address.getHostName() + ":" + address.getPort() + ")..", ex);
						try {
							socket.close();
						} catch (IOException ignored) {
						}
						socket = null;
					}
					return socket;
				}

				@Override
				protected void onPostExecute(Socket socket) {
					super.onPostExecute(socket);
				}
			};

			// get() blocks the calling thread until doInBackground returns its socket or null.
			socket = task.execute(address).get();
			
			if (socket == null) {
				throw (new IOException());
			} else {
				return socket;
			}
			
		} catch (Exception e) {
			LOG.logErrorWithTrace(TAG, "There was an error while establishing Wifi connection..", e);
			throw new IOException(e.getMessage());
		}
	}
}
