/*
 * Checks that a user's role for a lock follows the lock's user list, with superuser mapped to
 * OWNER, user to GUEST and an unlisted user to none. It also checks that a lock written to the
 * database reads back with its name, type, channel and users, and that an unknown ID gives null.
 */
package com.bradalia.luna.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's role for a lock follows the lock's user list; a stored lock loads back with its users. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    static Lock lock(String json) {
        // JsonParser.parseString is lenient, so the fixtures can use single quotes and unquoted
        // keys.
        return new Lock(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void roleForALockFollowsItsUsers() {
        Lock lock = lock("{LockID:'L1',users:{a:{UserType:'superuser'},b:{UserType:'user'}}}");
        assertEquals(Lock.Role.OWNER, new User("a").userRoleForLock(lock));
        assertEquals(Lock.Role.GUEST, new User("b").userRoleForLock(lock));
        // A user missing from the lock's users gets null, not a default role.
        assertNull(new User("c").userRoleForLock(lock));
        assertTrue(lock.hasOwner(new User("a")));
        // Only OWNER counts for hasOwner; the guest b is false.
        assertFalse(lock.hasOwner(new User("b")));
    }

    @Test
    public void aStoredLockLoadsBack() {
        // The database must be initialised before writeToDB and getFromDB can run.
        FlowManager.init(RuntimeEnvironment.getApplication());
        Lock lock = lock("{LockID:'L2',LockName:'Back',SerialNumber:'S2',type:5,pubsubChannel:'ch',users:{a:{UserType:'superuser'}}}");
        lock.writeToDB();

        Lock stored = Lock.getFromDB("L2");
        assertEquals("Back", stored.getName());
        assertEquals(Lock.Role.OWNER, new User("a").userRoleForLock(stored));
        // Compared with the in-memory lock rather than a literal, so this holds whatever type 5
        // maps to.
        assertEquals(lock.getType(), stored.getType());
        assertEquals("ch", stored.getChannel());
        assertNull(Lock.getFromDB("L3"));
    }
}
