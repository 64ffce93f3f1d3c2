package com.raizlabs.android.dbflow.runtime;

// Stand-in for DBFlow 4, written for this project: calls the listeners of a table, on the
// writing thread, after each insert, update and delete done through its adapter.

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DirectModelNotifier {

    /**
     * Listeners here hear only single-model changes: DBFlow's DirectModelNotifier also has
     * registerForTableChanges and OnTableChangedListener for whole-table changes, which this stub
     * lacks.
     */
    public interface OnModelStateChangedListener<T> {
        void onModelChanged(T model, BaseModel.Action action);
    }

    private static final DirectModelNotifier INSTANCE = new DirectModelNotifier();

    private final Map<Class<?>, List<OnModelStateChangedListener>> listeners = new ConcurrentHashMap<>();

    public static DirectModelNotifier get() {
        return INSTANCE;
    }

    public <T> void registerForModelStateChanges(Class<T> table, OnModelStateChangedListener<T> listener) {
        listeners.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public <T> void unregisterForModelStateChanges(Class<T> table, OnModelStateChangedListener<T> listener) {
        List<OnModelStateChangedListener> list = listeners.get(table);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void notifyModelChanged(Class<T> table, T model, BaseModel.Action action) {
        List<OnModelStateChangedListener> list = listeners.get(table);
        if (list != null) {
            for (OnModelStateChangedListener listener : list) {
                listener.onModelChanged(model, action);
            }
        }
    }
}
