/*
 * Process-wide singleton that runs CallbackIDB actions on one background thread, in the order they
 * were queued. getInstance creates the instance lazily under the class lock, and onDestroy clears
 * it under the same lock. The next getInstance then starts a fresh queue, while the old one
 * finishes its pending work and stops.
 */
package floating.hd.player.utils;

import floating.hd.player.dbtasks.CallbackIDB;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs the queued actions one after another, in the order queued.
 */
public class ListExcuteActionDB {

    private static ListExcuteActionDB instance = null;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * After onDestroy the next call makes a new queue with its own thread.
     */
    public static synchronized ListExcuteActionDB getInstance() {
        if (instance == null) {
            instance = new ListExcuteActionDB();
        }
        return instance;
    }

    private ListExcuteActionDB() {

    }

    public void queueAction(final CallbackIDB mCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread, never on the caller's.
                mCallback.onAction();
            }
        });
    }

    /**
     * Actions already queued still run; then the thread ends. No action can be queued here after.
     */
    public void onDestroy() {
        synchronized (ListExcuteActionDB.class) {
            // The instance is cleared only if it is still this one, so destroying an old queue
            // does not drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
    }
}
