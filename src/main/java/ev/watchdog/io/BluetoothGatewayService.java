package ev.watchdog.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import app.diagnostics.CommandTask;
import app.net.model.TextFlagValue;
import app.security.DebugLogger;
import app.util.NumberUtils;

import obd.at.EchoOff;
import obd.at.EnableHeaders;
import obd.at.LineFeedOff;
import obd.at.ResetObd;
import obd.at.SelectProtocol;
import obd.at.Timeout;
import app.obd.pid.ObdProtocol;
import app.vehicle.response.PatternResponseException;

import org.greenrobot.eventbus.EventBus;

import ev.watchdog.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs OBD command jobs over a Bluetooth socket to the device chosen in settings. start connects
 * and queues the setup commands, and stop tears everything down.
 */
public class BluetoothGatewayService extends GatewayService {
    private static final DebugLogger LOGGER = DebugLogger.getInstance();
    private static final String
            logTag = BluetoothGatewayService.class.getName(); // Log tag for logger.

    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;

    /**
     * Run queued jobs on the Bluetooth socket until the thread is interrupted.
     * A job that did not finish is run once more before the next job is taken.
     */
    @Override
    protected void runQueue() throws InterruptedException {
        LOGGER.logDebug(logTag, "Executing queue..");

        // Pause between jobs in milliseconds. A missing or unparsable setting gives 0, so jobs run
        // back to back. The value must not be negative, since Thread.sleep would then throw
        // outside the try and end the loop.
        long sleepMillis = NumberUtils.parseLongOrDefault(
                preferences.getString(getResources()
                                .getString(R.string.pref_obd_update_frequency_option_key), "0"),
                        0L);

        CommandTask job = null; // Reference variable for current job.
        // A job that finishes sets retry to 1, which the toggle at the end turns into 0, so the
        // next job is taken. A failed attempt leaves 0, the toggle gives 1, and the same job runs
        // again. After that second attempt retry ends at 0 whatever the outcome.
        int retry = 0; // 0 = take next job from queue; 1 = repeat current job.

        while (!Thread.currentThread()
                .isInterrupted()) { // Start queue loop.
            try {
                if (retry == 0) {
                    // Blocks until a job arrives. An interrupt here lands in the
                    // InterruptedException branch.
                    job = queue
                            .take(); // Take job blocking if empty and remove it from queue.
                } else if (isRunning()) {
                    // When the service is not running, the job keeps its error status and is only
                    // logged as not new.
                    job.setStatus(CommandTask.Status.NEW); // Mark job as new if service is running.
                }

                LOGGER.logDebug(logTag,
                                "Got " + job.getClass() + " #" + job.getId() + " from queue..");

                // Run job if it is new:
                if (job.getStatus().equals(CommandTask.Status.NEW)) {
                    job.setStatus(CommandTask.Status.RUNNING); // Mark job as running.
                    LOGGER.logDebug(logTag, "Job state is NEW. Run it (" +
                            job.getCommand().getName() + ")..");

                    if (isConnected()) {
                        job.getCommand().run(getInputStream(), getOutputStream());
                        job.setStatus(CommandTask.Status.FINISHED);
                        LOGGER.logDebug(logTag, "Job is finished..");
                        retry = 1;
                    }
                    else {
                        job.setStatus(CommandTask.Status.EXECUTION_ERROR);
                        LOGGER.logError(logTag, "Can't run command on a closed socket.");
                    }
                }
                else // Log not new job as error.
                {
                    LOGGER.logError(logTag,
                            "Job state was not new, so it shouldn't be in queue..");
                }
            } catch (InterruptedException iex) {
                // Restoring the interrupt flag makes the Thread.sleep below throw at once, so
                // runQueue exits through InterruptedException.
                Thread.currentThread().interrupt();
            } catch (PatternResponseException bpex) { // Not supported OBD pattern:
                if (job != null) {
                    job.setStatus(CommandTask.Status.NOT_SUPPORTED);
                }

                LOGGER.logErrorWithTrace(logTag, "Command not supported..", bpex);
            } catch (IOException ioe) {
                if (job != null) {
                    // A "Broken pipe" message marks a lost link, as distinct from other I/O
                    // failures.
                    job.setStatus(ioe.getMessage() != null && ioe.getMessage().contains("Broken pipe")
                            ? CommandTask.Status.BROKEN_PIPE
                            : CommandTask.Status.EXECUTION_ERROR);
                }

                LOGGER.logErrorWithTrace(logTag, "I/O error..", ioe);
            } catch (Exception e) {
                if (job != null) {
                    job.setStatus(CommandTask.Status.EXECUTION_ERROR);
                }

                LOGGER.logErrorWithTrace(logTag, "Failed to run command..", e);
            }

            // Called after every attempt, so a job that is retried reaches complete twice.
            if (job != null) {
                complete(job);
            }

            // Finished job moves on to the next one; unfinished job is repeated once:
            retry = (retry + 1) % 2;

            // Sleep execution of current Thread for specified time:
            Thread.sleep(sleepMillis);

        } // End queue loop.
    }

    /**
     * Add job to the queue.
     */
    @Override
    public void enqueue(CommandTask job) {
        super.enqueue(job);
    }

    /**
     * Flag to indicate if the service is running.
     * @return boolean 'true' if service is running and 'false' otherwise.
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Establish Bluetooth connection with OBD device.
     * Use device from settings.
     *
     * @throws java.io.IOException if no device is selected or connection fails.
     */
    @Override
    public void start() throws IOException {
        LOGGER.logDebug(logTag, "Starting service..");

        // Get selected device:
        String remoteDevice =
                preferences.getString(getResources().getString(R.string.pref_connect_bt_list_devices_option_key), null);

        if (remoteDevice == null || "".equals(remoteDevice)) {
            Toast.makeText(context, getString(R.string.message_bluetooth_no_device),
                    Toast.LENGTH_LONG).show();

            LOGGER.logError(logTag, "No Bluetooth device has been selected.");

            // stop clears the queue and stops the service before the caller receives the
            // exception.
            stop();

            throw new IOException();
        }
        else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The stored value must be a valid Bluetooth address. getRemoteDevice throws
            // IllegalArgumentException otherwise, and that exception is not caught here.
            device = bluetoothAdapter.getRemoteDevice(remoteDevice);

            LOGGER.logDebug(logTag, "Stopping Bluetooth discovery.");
            // An ongoing discovery slows down a new connection.
            bluetoothAdapter.cancelDiscovery();

            try {
                connect();
            } catch (Exception e) {
                LOGGER.logErrorWithTrace(logTag, "There was an error while establishing connection..",
                                e);

                // Close socket:
                stop();

                // connect already calls stop when the socket cannot be created, so stop can run
                // twice on this path.
                throw new IOException();
            }
        }
    }

    /**
     * Close all communication connections between device and application.
     */
    @Override
    public void stop() {
        LOGGER.logDebug(logTag, "Stopping service..");

        notificationManager.cancel(1);
        // Dropping pending jobs means a later connect starts with only its setup jobs.
        queue.clear();
        running = false;

        // Update status:
        EventBus.getDefault().post(new TextFlagValue("ivwOBDStatus", false));
        EventBus.getDefault().post(new TextFlagValue("", false));

        // socket is still null if no connection was ever made.
        if (socket != null) {
            // Close socket:
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.logErrorWithTrace(logTag, "Error closing socket..", e);
            }
        }

        stopSelf();
    }

    protected void openSocket() throws IOException {
        socket = SocketFactory.createSocket(device);
    }

    protected boolean isConnected() {
        return socket.isConnected();
    }

    protected InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    protected OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Start OBD connection and queue initialization jobs.
     *
     * @throws IOException if the Bluetooth socket cannot be created.
     */
    protected void connect() throws IOException {
        LOGGER.logDebug(logTag, "Starting OBD connection..");
        try {
            // Create Bluetooth socket:
            openSocket();
        } catch (Exception e) {
            LOGGER.logErrorWithTrace(logTag, "There was an error while establishing Bluetooth " +
                    "connection.", e);
            stop();
            throw new IOException();
        }

        LOGGER.logDebug(logTag, "Queueing jobs for connection configuration..");

        // Jobs run in queue order, so the reset comes first and the other settings apply after it.
        // The 500 ms pause delays only the enqueueing of the rest. An interrupt during the pause
        // is printed and the interrupt flag stays cleared.
        enqueue(new CommandTask(new ResetObd()));
        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
        enqueue(new CommandTask(new EchoOff()));
        enqueue(new CommandTask(new LineFeedOff()));
        enqueue(new CommandTask(new Timeout(200)));
        enqueue(new CommandTask(new SelectProtocol(ObdProtocol.ISO_15765_4_CAN)));
        enqueue(new CommandTask(new EnableHeaders()));

        lastRunMillis = 0; // Reset last execution time in queue.

        // running is set only after the setup jobs are queued. Until then, runQueue does not reset
        // a failed job to NEW for its retry.
        LOGGER.logDebug(logTag, "Initialization jobs queued.");

        // Restore service state:
        running = true;

        // Update status:
        EventBus.getDefault().post(new TextFlagValue("ivwOBDStatus", true));

        EventBus.getDefault().post(new TextFlagValue("", true));
    }
}
