/*
 * Runs each task through one shared cached thread pool and posts its result back with a handler
 * bound to the main looper. The objects map is static and locked on itself, so put, get and remove
 * from any worker instance see the same entries.
 */
package torvito.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result back on the main thread. Objects put here
 * outlive the worker, so a screen that comes back finds its backends again.
 */
public class BackgroundWorker {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Map<String, Object> objects = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callbacks {
        Result runBackgroundTask(String id, Bundle args);

        void onBackendResult(String id, Result result);
    }

    public BackgroundWorker(Activity activity) {
    }

    /**
     * runBackgroundTask runs on a pool thread, then onBackendResult on the main thread with the
     * same id; separate calls may finish in any order.
     */
    public void execute(final String id, final Bundle args, final Callbacks callbacks) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = callbacks.runBackgroundTask(id, args);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onBackendResult(id, result);
                    }
                });
            }
        });
    }

    public Object get(String key) {
        synchronized (objects) {
            return objects.get(key);
        }
    }

    public void put(String key, Object object) {
        synchronized (objects) {
            objects.put(key, object);
        }
    }

    public void remove(String key) {
        synchronized (objects) {
            objects.remove(key);
        }
    }
}
