/*
 * Bus event that either names a lock by id or carries a done flag; each constructor sets one of
 * the two, and done otherwise stays false.
 */
package com.bradalia.luna.utils.busEvents;

public class AutoUnlockEvent {
    public String lockId;
    public boolean done = false;

    public AutoUnlockEvent() {
        done = false;
    }

    public String getLockId() {
        return lockId;
    }

    public boolean isDone() {
        return done;
    }

    public AutoUnlockEvent(String lockId) {
        this.lockId = lockId;
    }

    public AutoUnlockEvent(boolean done) {
        this.done = done;
    }
}
