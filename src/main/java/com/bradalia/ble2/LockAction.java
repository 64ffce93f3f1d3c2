/*
 * Lists the lock operations LOCK, UNLOCK and SECURE that result callbacks report.
 */
package com.bradalia.ble2;

public enum LockAction {
    LOCK,
    UNLOCK,
    SECURE;

    LockAction() {
    }
}
