package com.bradalia.ble2;

import com.bradalia.standin.StandInLock;

/** Puts a stand-in lock in reach of the app's Bluetooth stack, known to it by its offline key. */
public final class StandInLockLink {
    public static final String LOCK_ID = AugustBluetoothManagerTest.LOCK_ID;

    public static StandInLock inReach() {
        AugustBluetoothManagerTest stack = new AugustBluetoothManagerTest();
        stack.startStack();
        stack.knowLock(AugustBluetoothManagerTest.KEY);
        return stack.lock;
    }
}
