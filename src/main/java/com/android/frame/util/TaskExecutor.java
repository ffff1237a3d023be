/*
 * Lazily creates one shared thread pool and submits runnables to it, handing back their Futures.
 */
package com.android.frame.util;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    static TaskExecutor sExecutor = null;
    final ThreadPoolExecutor POOL;

    public static TaskExecutor getExecutor() {
        synchronized (TaskExecutor.class) {
            if (null == sExecutor) {
                sExecutor = new TaskExecutor();
            }
            return sExecutor;
        }
    }

    public TaskExecutor() {
        // With an unbounded queue the pool never grows past its 2 core threads, so the maximum of
        // 10 is not reached and extra tasks wait in the queue.
        POOL = new ThreadPoolExecutor(2, 10, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public Future<?> runAsync(Runnable task) {
        // A null task is not submitted; the caller gets null instead of a Future.
        if (null != task) {
            return POOL.submit(task);
        }
        return null;
    }

    public static Future<?> async(Runnable task) {
        return getExecutor().runAsync(task);
    }
}
