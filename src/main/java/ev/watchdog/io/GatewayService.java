/*
 * Sets up the shared base of the adapter gateway services. onCreate reads preferences and the
 * notification manager, then starts one worker thread that runs the subclass's runQueue until
 * onDestroy interrupts it. enqueue numbers each job and puts it on the shared blocking queue for
 * that loop. complete hands a finished job back by posting it to the default EventBus from the
 * main thread.
 */
package ev.watchdog.io;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.diagnostics.CommandTask;
import app.security.DebugLogger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the adapter gateways: a queue of command jobs that a worker thread runs through
 * runQueue, with rising job ids. Each finished job is posted on the event bus, on the main thread,
 * for the data loop.
 */
public abstract class GatewayService extends Service {
    private static final DebugLogger LOGGER = DebugLogger.getInstance();
    private static final String logTag = GatewayService.class.getName();

    protected final BlockingQueue<CommandTask> queue = new LinkedBlockingQueue<>();
    protected SharedPreferences preferences;
    protected Context context;
    protected NotificationManager notificationManager;
    protected boolean running;
    protected long lastRunMillis;

    /**
     * Bound to the main looper, so jobs passed to complete reach event bus subscribers on the UI
     * thread, whatever thread finished them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long jobCounter;
    private Thread worker;

    /**
     * Hands the service itself to the activity that binds it.
     */
    public class GatewayBinder extends Binder {
        public GatewayService getService() {
            return GatewayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runQueue();
                } catch (InterruptedException e) {
                    // The interrupt sent by onDestroy ends the loop here, and the thread exits
                    // after this debug line.
                    LOGGER.logDebug(logTag, "Queue worker stopped.");
                }
            }
        });
        worker.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a fresh binder, but each one returns this same service instance.
        return new GatewayBinder();
    }

    @Override
    public void onDestroy() {
        worker.interrupt();
        super.onDestroy();
    }

    protected abstract void runQueue() throws InterruptedException;

    public abstract boolean isRunning();

    public abstract void start() throws IOException;

    public abstract void stop();

    public void enqueue(CommandTask job) {
        // Pre-increment numbers jobs from 1: the first job gets id 1, the second gets 2.
        job.setId(++jobCounter);
        try {
            queue.put(job);
        } catch (InterruptedException e) {
            // The queue is unbounded, so put fails only when interrupted; the job is then marked
            // QUEUE_ERROR and never queued, and the interrupt flag is set again for the calling
            // thread.
            job.setStatus(CommandTask.Status.QUEUE_ERROR);
            Thread.currentThread().interrupt();
        }
    }

    protected void complete(final CommandTask job) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(job);
            }
        });
    }
}
