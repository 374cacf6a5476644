/*
 * Runs work on a shared cached thread pool, or posts it to the main thread at once or after a
 * delay. The pool makes threads as needed and reuses idle ones, so tasks are not queued behind one
 * another.
 */
package com.master.booster.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void post(Runnable runnable) {
        // A new Handler on the main looper is made for each call; the runnable runs on the UI
        // thread at a later loop pass, even when posted from that thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
