/*
 * Wraps a single Otto Bus so that posting, registering and unregistering all happen on the main
 * thread. Each method checks whether the caller is already on the main looper and acts at once;
 * otherwise it queues the same action on a main-thread Handler. Calls made off the main thread
 * therefore take effect later, in the order they were queued. A shared static instance is exposed
 * through getInstance.
 */
package com.bradalia.luna.utils.libextensions;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper around a Bus that always makes sure events are posted and registered on the main
 * thread.
 */
public class LunaBus {

    public final static Logger logger = LoggerFactory.getLogger(LunaBus.class);

    /**
     * Created eagerly when the class loads, so every getInstance caller shares one Bus.
     */
    public static LunaBus instance = new LunaBus();

    public Bus bus;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LunaBus() {
        bus = new Bus();
    }

    public static LunaBus getInstance() {
        return instance;
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // Posting from a background thread returns before any subscriber runs; the subscribers
            // are invoked when the main looper handles this message.
            mainHandler.post(() -> bus.post(event));
        }
    }

    public void register(final Object object) {
        logger.debug("{} is registering on the LunaBus", object);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                // Exceptions from the bus, such as those from registering the same object twice,
                // are logged rather than rethrown.
                bus.register(object);
            } catch (Exception e) {
                logger.error("{} is attempting to register more than once.",
                        object, e);
            }
        } else {
            mainHandler.post(() -> {
                try {
                    bus.register(object);
                } catch (Exception e) {
                    logger.error("{} is attempting to register more than once.",
                            object, e);
                }
            });
        }
    }

    public void unregister(final Object object) {
        logger.debug("{} is unregistering to the LunaBus", object);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                bus.unregister(object);
            } catch (Exception e) {
                logger.error("{} attempted to unregister more than once", object, e);
            }
        } else {
            // A failure in a deferred unregister is logged on the main thread, so the original
            // caller never sees it.
            mainHandler.post(() -> {
                try {
                    bus.unregister(object);
                } catch (Exception e) {
                    logger.error("{} attempted to unregister more than once", object, e);
                }
            });
        }
    }
}
