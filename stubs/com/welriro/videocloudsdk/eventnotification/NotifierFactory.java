// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the SDK's event notifiers, one per notifier type, calling their listeners on the main thread.
package com.welriro.videocloudsdk.eventnotification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifierFactory {
    /** The notifier of P2P session and streaming events. */
    public static final int P2P = 5;

    private static final NotifierFactory INSTANCE = new NotifierFactory();
    private final Map<Integer, Notifier> notifiers = new ConcurrentHashMap<>();

    public static NotifierFactory getInstance() {
        return INSTANCE;
    }

    public Notifier getNotifier(int type) {
        return notifiers.computeIfAbsent(type, t -> new Notifier());
    }

    public static class Notifier {
        private final List<IEventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void registerListener(IEventListener listener, int timeoutMillis) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public void unRegisterListener(IEventListener listener) {
            listeners.remove(listener);
        }

        public void notify(int event, Object params) {
            handler.post(() -> {
                for (IEventListener listener : listeners) listener.onEvent(event, params);
            });
        }
    }
}
