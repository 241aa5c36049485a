/*
 * getInstance builds the single supplier lazily under the class lock, and both executors then last
 * for the life of the process. Work given to forMainThreadTasks runs on the main looper's thread
 * in the order it was posted, so a background task can hand its result to views that way.
 * forLightWeightBackgroundTasks runs work on at most two threads, and further tasks wait in the
 * pool's queue.
 */
package com.youtubeplayer.youtubeapi.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One per process: an executor that posts to the main looper, and a small pool of daemon
 * threads for short background work.
 */
public class DBExecutorSupplier {
    private static final int LIGHT_WEIGHT_THREADS = 2;

    private static DBExecutorSupplier instance;

    private final Executor mainThreadExecutor;
    private final Executor lightWeightBackgroundExecutor;

    public static synchronized DBExecutorSupplier getInstance() {
        if (instance == null) {
            instance = new DBExecutorSupplier();
        }
        return instance;
    }

    private DBExecutorSupplier() {
        final Handler handler = new Handler(Looper.getMainLooper());
        mainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
        lightWeightBackgroundExecutor = Executors.newFixedThreadPool(LIGHT_WEIGHT_THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "DBExecutorSupplier-light");
                // A daemon thread does not keep the JVM running on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Executor forMainThreadTasks() {
        return mainThreadExecutor;
    }

    public Executor forLightWeightBackgroundTasks() {
        return lightWeightBackgroundExecutor;
    }
}
