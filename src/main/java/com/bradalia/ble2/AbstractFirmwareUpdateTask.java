package com.bradalia.ble2;

import java.io.File;

/**
 * The guard is static and locked on the class object, so at most one firmware install can hold it
 * per process, across all task instances.
 */
public abstract class AbstractFirmwareUpdateTask implements IFirmwareUpdateTask {
    /**
     * File currently being installed, shared by all task instances.
     * Null when no firmware update is in progress.
     */
    public static File sFirmwareBeingInstalled;

    public static boolean isUpdateInProgress() {
        synchronized (AbstractFirmwareUpdateTask.class) {
            return (sFirmwareBeingInstalled != null);
        }
    }

    /**
     * Clears the <code>sFirmwareBeingInstalled</code> guard variable, which is
     * guarded via <code>AbstractFirmwareUpdateTask.class</code>.
     */
    public void clearFirmwareUpdateGuard() {
        // Clears unconditionally, so any instance can release a guard that a different instance
        // set.
        synchronized (AbstractFirmwareUpdateTask.class) {
            sFirmwareBeingInstalled = null;
        }
    }

    /**
     * @return <code>true</code> if someone has set the guard variable. That doesn't
     *  necessarily mean that <b>this</b> task instance initiated the request.
     */
    public boolean isFirmwareUpdateGuardSet() {
        synchronized (AbstractFirmwareUpdateTask.class) {
            return (sFirmwareBeingInstalled != null);
        }
    }

    /**
     * Sets the guard variable. Throws if the file is null or if another task
     * is already installing firmware.
     *
     * @param filename fully qualified path and filename of firmware update.
     */
    public void setFirmwareUpdateGuard(File filename) {
        synchronized (AbstractFirmwareUpdateTask.class) {
            if (filename == null) {
                throw new IllegalStateException("attempting to set the guard variable to null, are you trying clear the firmware update guard? call clearFirmewareUpdateGuard instead");
            }

            // Setting while the guard is held throws instead of overwriting, even for the same
            // file; clear the guard before setting it again.
            if ((sFirmwareBeingInstalled != null) && (filename != null)) {
                throw new IllegalStateException(String.format("Can't install firmware from file '%s'. Another task is already installing firmware from file '%s'", filename, sFirmwareBeingInstalled));
            }

            sFirmwareBeingInstalled = filename;
        }


    }
}
