package com.bradalia.luna.model;

import com.bradalia.ble2.LockAction;

/**
 * The Wi-Fi bridge that operates a lock remotely.
 */
public class Bridge {
    public String _id;
    public String deviceModel;
    public boolean hyperBridge;

    public String getID() {
        return _id;
    }

    /** What the bridge is asked to do to its lock; the name in lower case is the API's command. */
    public enum BridgeOperation {
        STATUS,
        LOCK,
        UNLOCK;

        public String getCommand() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public static BridgeOperation toBridgeOperation(LockAction action) {
            return action == LockAction.LOCK ? LOCK : UNLOCK;
        }
    }
}
