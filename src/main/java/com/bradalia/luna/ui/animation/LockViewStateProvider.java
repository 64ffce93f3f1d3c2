package com.bradalia.luna.ui.animation;

import com.bradalia.luna.model.Lock;

public interface LockViewStateProvider {

    /**
     * An enum describing the possible states for a lock.
     */
    enum LockViewState {
        UNKNOWN,
        PENDING_UNLOCK,
        PENDING_LOCK,
        UNLOCKED,
        LOCKED,
        UNLOCKING,
        LOCKING,
        CONNECTED,
        UNAVAILABLE,
        AMBIGUOUS_POSITION,
        AUTHORIZATION_FAILURE,
        // This state is for displaying just the lock icon
        LOCK_ICON
    }

    /**
     * Example: String.format(FORMAT_LOCK_DOOR_STATUS, "Locked", "Closed") gives "Locked | Closed".
     */
    String FORMAT_LOCK_DOOR_STATUS = "%s | %s";

    void setLockState(LockViewState lockState);
    LockViewState getLockState();

    String getStateString(Lock.LockStatus doorStatus);
}
