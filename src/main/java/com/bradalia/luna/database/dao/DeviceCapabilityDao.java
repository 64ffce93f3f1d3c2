package com.bradalia.luna.database.dao;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.capability.DeviceCapability;
import com.bradalia.luna.model.capability.DoorbellCapability;
import com.bradalia.luna.model.capability.LockCapability;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Devices are wrapped in {@link DeviceCapability} and stored to the DB.
 * This can be used directly from the UI to pull DeviceCapabilities from the cached DB table for a given device.
 */
@Dao
public abstract class DeviceCapabilityDao {

    public static final Logger logger = LoggerFactory.getLogger(DeviceCapabilityDao.class);

    /**
     * Serial-keyed in-memory copy of the table, filled by initCache and by get for synchronous
     * reads. ArrayMap is not synchronized.
     */
    public static final Map<String, DeviceCapability> capabilityCache = new ArrayMap<>(3);

    /**
     * REPLACE overwrites an existing row with the same key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(DeviceCapability deviceCapability);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<DeviceCapability> deviceCapabilities);

    @Delete
    public abstract void delete(DeviceCapability deviceCapability);

    @Query("DELETE FROM DeviceCapability")
    public abstract void dropTable();

    @Query("SELECT * FROM DeviceCapability WHERE deviceSerial == :serialNumber")
    public abstract Flowable<DeviceCapability> _load(@NonNull String serialNumber);

    @Query("SELECT * FROM DeviceCapability WHERE deviceSerial == :serialNumber")
    public abstract Maybe<DeviceCapability> _loadOnce(@NonNull String serialNumber);

    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    @Query("SELECT * FROM DeviceCapability WHERE deviceSerial IN (:serials)")
    public abstract List<DeviceCapability> loadAll(List<String> serials);

    @Query("SELECT * FROM DeviceCapability")
    public abstract LiveData<List<DeviceCapability>> loadAll();

    /**
     * Collects the serials and removes every matching row with one statement rather than one
     * delete per device.
     */
    public void delete(@NonNull Collection<? extends AugDevice> devices) {
        List<String> serialNumbers = new ArrayList<>(devices.size());
        for (AugDevice device : devices) {
            serialNumbers.add(device.getSerial());
        }
        _delete(serialNumbers);
    }

    @Query("DELETE FROM DeviceCapability WHERE deviceSerial IN (:serialNumbers) ")
    public abstract void _delete(@NonNull List<String> serialNumbers);

    @NonNull
    public DeviceCapability get(AugDevice device) {
        // A cache hit skips the database entirely. A miss means initCache has not loaded this
        // serial, and it is logged as an error.
        DeviceCapability cachedDeviceCapability = capabilityCache.get(device.getSerial());
        if (cachedDeviceCapability != null) {
            return cachedDeviceCapability;
        } else {
            logger.error("Error - no cache entry for {}", device.getSerial());
        }
        // Blocks the calling thread on one query, which ends empty when the table has no row for
        // the serial. The fallback holds a fresh LockCapability and DoorbellCapability. Whatever
        // comes back is cached under the serial, so the next call for this device is a hit.
        DeviceCapability deviceCapability = _loadOnce(device.getSerial())
                .subscribeOn(DbScheduler.getDbScheduler())
                .blockingGet(
                        // provide a default if none found
                        new DeviceCapability(
                                new LockCapability(),
                                new DoorbellCapability()
                        )
                );
        capabilityCache.put(device.getSerial(), deviceCapability);

        return deviceCapability;
    }

    /**
     * Load from the database and populate the cache map for sync usage.
     * Must be called on the main thread.
     */
    @UiThread
    public void initCache() {
        // The observer is never removed, so the cache is rebuilt each time the table changes.
        loadAll().observeForever(deviceCapabilities -> {
            // A null or empty result leaves the existing entries in place. Otherwise clearing
            // first drops serials no longer present in the table.
            if (deviceCapabilities != null && !deviceCapabilities.isEmpty()) {
                capabilityCache.clear();
                for (DeviceCapability capability : deviceCapabilities) {
                    capabilityCache.put(capability.getDeviceSerial(), capability);
                }
            }
        });
    }

    /**
     * The query runs on the database scheduler and results are emitted on the main thread.
     */
    public Flowable<DeviceCapability> observe(@NonNull AugDevice device) {
        return _load(device.getSerial())
                .compose(DbScheduler.flowableDatabaseScheduler());
    }

}
