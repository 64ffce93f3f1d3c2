/*
 * Keeps an in-memory map of peripheral records, keyed by upper-cased id, and mirrors it to one
 * JSON file in the app's private storage. createInstance must run before getInstance, which throws
 * until it has. load is a separate step that fills the map from the file. putPeripheralInfo and
 * removePeripheralId each rewrite the whole file through save while holding the instance lock.
 * Each saved entry carries a peripheralType tag, which load uses to choose KeypadInfo or LockInfo.
 */
package com.bradalia.ble2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the LockInfo and KeypadInfo of every peripheral the phone has met, by upper-case
 * peripheral id, and writes them to a JSON file in the app's private files on each change.
 */
public class PeripheralInfoCache {
    public static final Logger logger = LoggerFactory.getLogger(PeripheralInfoCache.class);
    public static final String FILE_NAME = "peripheral_info_cache.json";

    /**
     * Each createInstance call replaces this with a new, empty cache; the map is filled only when
     * load is called.
     */
    public static PeripheralInfoCache instance;

    public final Context context;
    /**
     * Lookups, puts and removals upper-case the id, so "ab12" and "AB12" name the same entry.
     */
    public final Map<String, PeripheralInfo> peripherals = new HashMap<>();

    public PeripheralInfoCache(Context context) {
        this.context = context;
    }

    public static synchronized PeripheralInfoCache createInstance(Context context) {
        instance = new PeripheralInfoCache(context);
        return instance;
    }

    public static synchronized PeripheralInfoCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PeripheralInfoCache.createInstance has not been called");
        }
        return instance;
    }

    /** Reads the file written by earlier runs; an unreadable entry is logged and skipped. */
    public synchronized void load() {
        // The same path that openFileOutput writes in save, so load reads what save wrote.
        File file = context.getFileStreamPath(FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop keeps going until the buffer
            // holds the whole file.
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            for (Iterator<String> ids = json.keys(); ids.hasNext(); ) {
                // getJSONObject sits outside the per-entry try, so a value that is not an object
                // aborts the rest of the load; entries already put stay in the map.
                JSONObject entry = json.getJSONObject(ids.next());
                try {
                    // Any tag other than "Keypad", including a missing one, builds a LockInfo.
                    PeripheralInfo info = PeripheralInfo.PeripheralType.Keypad.name().equals(entry.optString("peripheralType"))
                            ? new KeypadInfo(entry) : new LockInfo(entry);
                    peripherals.put(info.getPeripheralId(), info);
                } catch (Exception e) {
                    logger.warn("Skipping unreadable peripheral entry {}", entry, e);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to load {}", FILE_NAME, e);
        }
    }

    public synchronized PeripheralInfo getPeripheralInfo(String peripheralId) {
        // A null id gives null rather than throwing.
        return peripheralId == null ? null : peripherals.get(peripheralId.toUpperCase());
    }

    /** @return null when the id is unknown or belongs to a keypad */
    public synchronized LockInfo getLockInfo(String lockId) {
        PeripheralInfo info = getPeripheralInfo(lockId);
        return info instanceof LockInfo ? (LockInfo) info : null;
    }

    /** @return null when the serial number is unknown or belongs to a lock */
    public synchronized KeypadInfo getKeypadInfo(String serialNumber) {
        PeripheralInfo info = getPeripheralInfo(serialNumber);
        return info instanceof KeypadInfo ? (KeypadInfo) info : null;
    }

    public synchronized void putPeripheralInfo(PeripheralInfo peripheralInfo) {
        // An existing entry with the same upper-cased id is replaced, then the whole map is
        // written out.
        peripherals.put(peripheralInfo.getPeripheralId().toUpperCase(), peripheralInfo);
        save();
    }

    public synchronized void removePeripheralId(String peripheralId) {
        // The file is rewritten only when an entry was actually removed.
        if (peripheralId != null && peripherals.remove(peripheralId.toUpperCase()) != null) {
            save();
        }
    }

    /**
     * Rewrites the file from scratch; MODE_PRIVATE replaces the old contents. A failed write is
     * only logged, and the in-memory map keeps the change.
     */
    public final void save() {
        try (FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, PeripheralInfo> entry : peripherals.entrySet()) {
                // The type tag is added to the object returned by toJson so that load can pick the
                // class back.
                json.put(entry.getKey(), entry.getValue().toJson().put("peripheralType", entry.getValue().getPeripheralType().name()));
            }
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.error("Failed to save {}", FILE_NAME, e);
        }
    }
}
