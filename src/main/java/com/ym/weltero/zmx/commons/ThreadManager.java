/*
 * Shared thread facilities: a fixed pool of four daemon workers for one-off tasks, and three
 * handlers chosen by id for ordered or delayed posts. Each handler is made on first use; the two
 * background ones each start a HandlerThread that nothing here ever quits, so it lasts for the
 * process. removeRunnable clears a runnable from all three handlers, creating any not yet made.
 */
package com.ym.weltero.zmx.commons;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker pool for {@link #execute(Runnable)} (tasks start in the order given) and three handlers
 * for post/postDelayed: 1 and 3 are background threads, 2 is the main looper.
 */
public class ThreadManager {
    public static final int THREAD_BACKGROUND = 1;
    public static final int THREAD_UI = 2;
    public static final int THREAD_WORKER = 3;

    /**
     * Core and maximum sizes are both 4 with an unbounded queue, so the pool never grows past four
     * threads and extra tasks wait in FIFO order; daemon threads do not keep the process alive.
     */
    private static final ExecutorService sExecutor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "zmx-worker");
                thread.setDaemon(true);
                return thread;
            });
    private static Handler sBackgroundHandler;
    private static Handler sWorkerHandler;
    private static Handler sMainHandler;

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void post(int threadId, Runnable runnable) {
        // Any id other than 2 or 3 falls to the default branch and uses the background handler.
        getHandler(threadId).post(runnable);
    }

    public static void postDelayed(int threadId, Runnable runnable, long delayMillis) {
        getHandler(threadId).postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        // Relies on the three ids being the consecutive values 1 to 3.
        for (int id = THREAD_BACKGROUND; id <= THREAD_WORKER; id++) {
            getHandler(id).removeCallbacks(runnable);
        }
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Synchronized so two first callers cannot create two threads for the same id.
     */
    private static synchronized Handler getHandler(int threadId) {
        switch (threadId) {
            case THREAD_UI:
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
                return sMainHandler;
            case THREAD_WORKER:
                if (sWorkerHandler == null) {
                    sWorkerHandler = newThreadHandler("zmx-handler-3");
                }
                return sWorkerHandler;
            default:
                if (sBackgroundHandler == null) {
                    sBackgroundHandler = newThreadHandler("zmx-handler-1");
                }
                return sBackgroundHandler;
        }
    }

    private static Handler newThreadHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler is never
        // built on a null looper.
        return new Handler(thread.getLooper());
    }
}
