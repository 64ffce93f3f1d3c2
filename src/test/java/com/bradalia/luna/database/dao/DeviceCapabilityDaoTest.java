/*
 * Tests DeviceCapabilityDao against the Room database and DAO that DatabaseModule provides. Writes
 * go through a single-thread executor, and the test blocks on each Future, so a write has finished
 * before the next read. The DAO's static capabilityCache is cleared before each test, so reads are
 * not served from entries an earlier test left. Rows are keyed by device serial, and a second
 * insert under the same serial is expected to replace the first.
 */
package com.bradalia.luna.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalia.luna.dagger.DatabaseModule;
import com.bradalia.luna.database.DeviceCapabilityDatabase;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.capability.DeviceCapability;
import com.bradalia.luna.model.capability.DoorbellCapability;
import com.bradalia.luna.model.capability.LockCapability;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Capabilities stored per device serial through the Room database the app's module builds. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCapabilityDaoTest {
    // Room refuses writes on the main thread, which is the test's thread under Robolectric.
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private DeviceCapabilityDatabase database;
    private DeviceCapabilityDao dao;

    @Before
    public void open() {
        // The cache is static and outlives a test, so it is emptied before the database is built.
        DeviceCapabilityDao.capabilityCache.clear();
        database = DatabaseModule.provideCapabilityDatabase(RuntimeEnvironment.getApplication());
        dao = DatabaseModule.provideDeviceCapabilityDao(database);
    }

    @After
    public void close() {
        // After each test the executor is shut down and the database closed.
        io.shutdown();
        database.close();
    }

    /**
     * Builds a capability keyed by serial, with one lock flag and one doorbell flag. It inserts
     * the capability off the main thread. get() waits for the insert and rethrows any failure it
     * hit.
     */
    private void insert(String serial, boolean standalone, boolean webrtc) throws Exception {
        DeviceCapability capability = new DeviceCapability(new LockCapability(), new DoorbellCapability());
        capability.deviceSerial = serial;
        capability.lock.standalone = standalone;
        capability.doorbell.webrtc = webrtc;
        io.submit(() -> dao.insert(capability)).get();
    }

    @Test
    public void insertedCapabilityIsReadBackForTheDevice() throws Exception {
        insert("L1", true, false);
        Lock lock = new Lock();
        lock.setSerial("L1");

        // Looked up through a Lock object whose serial, L1, matches the inserted row.
        DeviceCapability read = dao.get(lock);
        assertEquals("L1", read.getDeviceSerial());
        assertTrue(read.getLockCapability().isStandalone());
        assertFalse(read.doorbell.webrtc);
    }

    @Test
    public void insertWithTheSameSerialReplaces() throws Exception {
        // Two inserts under L1 with opposite flags; the second is expected to replace the first.
        insert("L1", true, false);
        insert("L1", false, true);

        // _load gives a stream, and blockingFirst takes its first value: the replacing row, with
        // standalone false and webrtc true.
        DeviceCapability read = dao._load("L1").blockingFirst();
        assertFalse(read.lock.standalone);
        assertTrue(read.doorbell.webrtc);
        // loadAll also runs on the executor, and it still finds a single row for L1.
        assertEquals(1, io.submit(() -> dao.loadAll(Collections.singletonList("L1"))).get().size());
    }
}
