/*
 * Gives one process-wide cached thread pool that runs each BackgroundTask on a worker thread. The
 * task is handed a Handler on the main looper, so its callbacks come back on the main thread. New
 * threads are made as needed, so a task never waits behind another.
 */
package com.telveza.ads.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(final BackgroundTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run(mainHandler);
            }
        });
    }
}
