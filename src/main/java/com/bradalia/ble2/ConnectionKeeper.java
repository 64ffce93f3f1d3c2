package com.bradalia.ble2;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * works like a set, but uses a reference count to keep track of how many times something has been added
 */
public class ConnectionKeeper {
    public static final Logger logger = LoggerFactory.getLogger(ConnectionKeeper.class);

    /**
     * Callback mapped to how many times it was added. Stored counts are always at least 1, because
     * remove deletes an entry once its count reaches zero.
     */
    public final ArrayMap<AugustBluetoothManager.GetConnectionCallback, Integer> referenceCounts = new ArrayMap<>();

    /**
     * @return true if the callback now has at least one reference
     */
    public synchronized boolean add(AugustBluetoothManager.GetConnectionCallback callback) {
        // we use a mapping from callback to the number of times it has been added as a reference count
        Integer referenceCount = 0;
        if (referenceCounts.containsKey(callback)) {
            referenceCount = referenceCounts.get(callback);
        }
        logger.info("add {} which had {} references", callback, referenceCount);
        referenceCount = referenceCount + 1;
        referenceCounts.put(callback, referenceCount);
        // Always true, since the stored count is at least 1 after incrementing.
        return referenceCount >= 1;
    }


    public synchronized void clear() {
        logger.info("clear while size is {}", referenceCounts.size());
        referenceCounts.clear();
    }

    /**
     * Returns a read-only copy of the key set taken under the lock. Later adds and removes do
     * not show through it.
     */
    public synchronized Set<AugustBluetoothManager.GetConnectionCallback> getConnection() {
        Set<AugustBluetoothManager.GetConnectionCallback> keys = referenceCounts.keySet();
        logger.info("getConnection with {} connections", keys.size());
        return Collections.unmodifiableSet(new HashSet<>(keys));
    }

    public synchronized boolean isEmpty() {
        logger.info("is empty:{}", referenceCounts.isEmpty());
        return referenceCounts.isEmpty();
    }

    /**
     * @return true if we had this callback in our set of connections that need to be active
     */
    public synchronized boolean remove(AugustBluetoothManager.GetConnectionCallback callback) {
        Integer referenceCount = referenceCounts.get(callback);
        if (referenceCount == null) {
            logger.info("try to remove {} but we have no references", callback);
            return false;
        }

        logger.info("try to remove {} with {} references", callback, referenceCount);
        referenceCount = referenceCount - 1;
        if (referenceCount <= 0) {
            referenceCounts.remove(callback);
        } else {
            referenceCounts.put(callback, referenceCount);
        }
        return true;
    }

    /**
     * Counts distinct callbacks, not total references.
     */
    public synchronized int size() {
        logger.info("size is {}", referenceCounts.size());
        return referenceCounts.size();
    }
}
