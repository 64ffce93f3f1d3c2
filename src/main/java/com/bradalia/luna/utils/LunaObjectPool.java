package com.bradalia.luna.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One pool of objects per class. The objects acquired are handed on, not given back, so acquire
 * makes each with the class's no-argument constructor.
 */
public class LunaObjectPool {
    public static final Map<Class<?>, LunaObjectPool> pools = new HashMap<>();

    public final Class<?> type;

    public LunaObjectPool(Class<?> type) {
        this.type = type;
    }

    public static synchronized LunaObjectPool get(Class<?> type) {
        LunaObjectPool pool = pools.get(type);
        if (pool == null) {
            pool = new LunaObjectPool(type);
            pools.put(type, pool);
        }
        return pool;
    }

    public synchronized Object acquire() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't make a " + type, e);
        }
    }
}
