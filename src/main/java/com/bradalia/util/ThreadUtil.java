package com.bradalia.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {
    public static final Logger logger = LoggerFactory.getLogger(ThreadUtil.class);
    /**
     * Bound to the main looper at class load, so posts from any thread run on the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so its tasks run one at a time in submission order.
     */
    public static ScheduledExecutorService bleExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Keyed by the caller's Runnable, which is what cancel receives. Scheduling the same Runnable
     * again replaces its entry, so cancel then reaches only the latest future.
     */
    public static Map<Runnable, Future<?>> futures = new ConcurrentHashMap<>();
    public static ScheduledExecutorService backgroundExecutor = null;

    public static Map getFutures() {
        return futures;
    }

    public static synchronized ScheduledExecutorService getBackgroundExecutor() {
        // Created on first use, with 8 threads.
        if (backgroundExecutor==null) {
            backgroundExecutor = Executors.newScheduledThreadPool(8);
        }
        return backgroundExecutor;
    }

    /**
     * Allows the cancellation of an queued action
     *
     * @param action
     */
    public static void cancel(Runnable action) {
        if (action==null) {
            return;
        }

        // The caller need not know where the action was queued, so it is removed from both the
        // main handler and the future map. cancel(true) interrupts the action if it is already
        // running.
        mainHandler.removeCallbacks(action);
        Future<?> future = futures.remove(action);
        if (future!=null) {
            future.cancel(true);
        }
    }

    /**
     * Threads without a looper have a null myLooper() and count as not main.
     */
    public static boolean isThisTheMainThread() {
        return Looper.myLooper()==Looper.getMainLooper();
    }

    /**
     * Execute action on background thread every 'delayBetweenRuns' milliseconds.
     *
     * @param action
     * @param initialDelay
     * @param delayBetweenRuns
     */
    public static ScheduledFuture<?> runLaterAtFixedRate(final Runnable action, long initialDelay, long delayBetweenRuns) {
        ScheduledFuture<?> future = getBackgroundExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, initialDelay, delayBetweenRuns, TimeUnit.MILLISECONDS );
        // A repeating task keeps its entry until cancel removes it.
        futures.put(action, future);

        return future;
    }

    /**
     * Execute action on background thread after 'delay' milliseconds.
     *
     * @param action
     * @param delay
     */
    public static ScheduledFuture<?> runLaterInBackground(final Runnable action, long delay) {
        ScheduledFuture<?> future = getBackgroundExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                // A one-shot task drops its own entry before running, so finished tasks don't stay
                // in the map.
                getFutures().remove(action);
                action.run();
            }
        }, delay, TimeUnit.MILLISECONDS);
        futures.put(action, future);
        return future;
    }

    /**
     * Execute action on a main thread handler after 'delay' milliseconds.
     *
     * @param action
     * @param delay
     */
    public static void runLaterOnMainThread(final Runnable action, long delay) {
        if (!mainHandler.postDelayed(action, delay)) {
            logger.warn("Could not schedule {} on main thread", action);
        }
    }

    /**
     * Execute action on background thread immediately.
     *
     * @param action
     */
    public static Future runNowInBackground(final Runnable action) {
        // The entry stays while the action runs, so cancel can still interrupt it, and is dropped
        // once this future is done.
        FutureTask<Void> future = new FutureTask<Void>(action, null) {
            @Override
            protected void done() {
                futures.values().remove(this);
            }
        };
        futures.put(action, future);
        getBackgroundExecutor().execute(future);
        return future;
    }

    /**
     * Blocks the caller until the runnable has run on bleExecutor after a 50 ms delay. The finally
     * opens the latch even if it throws. Called from the bleExecutor thread it would wait forever,
     * because the task could never start. On interruption it returns while the task may still be
     * pending.
     */
    public static void runNowOnBleExecutorBlocking(final Runnable runnable, String scenario) {
        CountDownLatch latch = new CountDownLatch(1);
        bleExecutor.schedule(() -> {
            try {
                logger.debug("testdebug runNowOnBleExecutorBlocking " + scenario +  " before");
                runnable.run();
                logger.debug("testdebug runNowOnBleExecutorBlocking " + scenario +  " after");
            } finally {
                latch.countDown();
            }
        }, 50, TimeUnit.MILLISECONDS);
        try {
            latch.await();
        } catch (InterruptedException e) {
            logger.error("runNowOnBleExecutorBlocking failed", e);
        }
    }

    /**
     * Call runnable's run immediately if we're on the main thread, queue on the main thread otherwise.
     *
     * @param action
     */
    public static void runNowOnMainThread(final Runnable action) {
        // On the main thread the action runs before this returns. Anywhere else it is queued.
        if (isThisTheMainThread()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Call runnable action on the main thread and queue it behind other actions.
     *
     * @param action
     */
    public static void runLaterOnMainThread(final Runnable action) {
        // Always queued, even from the main thread, so it runs after the current message. post
        // returns false when the main looper is quitting.
        if (!mainHandler.post(action)) {
            logger.warn("Could not schedule {} on main thread", action);
        }
    }

}
