package com.bradalia.ble2;

import android.bluetooth.BluetoothAdapter;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.proto.UnityHostLockInfo;
import com.bradalia.util.Data;
import com.bradalia.util.ThreadUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of various information about a specific lock.
 *
 * This information includes things like the bluetooth address, the firmware version, the
 * handshake key and the serial number.
 */
public class LockInfo implements PeripheralInfo {
    private final static Logger logger = LoggerFactory.getLogger(LockInfo.class);

    private String lockId;
    private String serialNumber;

    private String bluetoothAddress;

    private String fullFirmwareVersion = "unknown";

    private String armFirmwareVersion;
    private String bluetoothFirmwareVersion;

    private byte[] handshakeKey;
    private int handshakeKeyIndex;

    private Date lastUpdated;
    private Set<Listener> listeners = new HashSet<>();
    private Runnable refreshTask;

    /**
     * Create a new, empty LockInfo object with no values set
     */
    public LockInfo(String lockId) {
        if (lockId == null) {
            throw new IllegalArgumentException("LockId cannot be null inside LockInfo constructor");
        }

        // The id is stored upper-case, and the JSON constructor does the same, so both paths
        // produce matching ids.
        this.lockId = lockId.toUpperCase();
    }

    /**
     * Create a LockInfo based on a JSON object returned from toJson()
     */
    public LockInfo(JSONObject json) throws JSONException {
        // getString throws JSONException when lockId is absent. Every other field is optional.
        this.lockId = json.getString("lockId").toUpperCase();

        // A missing address comes back as an empty string, not null. toJson leaves the key out
        // when the address is null.
        bluetoothAddress = json.optString("bluetoothAddress");

        String handshakeHex = json.optString("handshakeKey");
        // toJson writes handshakeKeyIndex only alongside handshakeKey, so the index is required
        // only when a key is present.
        if (!handshakeHex.isEmpty()) {
            this.handshakeKey = Data.hexToBytes(handshakeHex);
            this.handshakeKeyIndex = json.getInt("handshakeKeyIndex");
        } else {
            this.handshakeKey = null;
            this.handshakeKeyIndex = 0;
        }

        // optLong gives 0 when the key is absent. 0 is read as never refreshed, so isComplete
        // stays false.
        long lastUpdatedMillis = json.optLong("lastUpdatedMillis");
        if (lastUpdatedMillis != 0) {
            this.lastUpdated = new Date(lastUpdatedMillis);
        } else {
            this.lastUpdated = null;
        }

        this.serialNumber = json.optString("serialNumber");
        // chip1 holds the ARM version and chip2 the Bluetooth version. These keys must stay in
        // step with toJson.
        this.armFirmwareVersion = json.optString("chip1FirmwareVersion");
        this.bluetoothFirmwareVersion = json.optString("chip2FirmwareVersion");
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }
    public String getArmFirmwareVersion() {
        return armFirmwareVersion;
    }
    @Override
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }
    public String getBluetoothFirmwareVersion() { return bluetoothFirmwareVersion; }
    public String getFullFirmwareVersion() { return fullFirmwareVersion; }
    public byte[] getHandshakeKey() {
        return handshakeKey;
    }
    public int getHandshakeKeyIndex() {
        return handshakeKeyIndex;
    }
    public String getLockId() {
        return lockId;
    }
    @Override
    public String getPeripheralId() {return getLockId();}
    @Override
    public PeripheralType getPeripheralType() {return PeripheralInfo.PeripheralType.Lock;}
    public String getSerialNumber() {
        return serialNumber;
    }
    public String getZwaveFirmwareVersion() {
        return armFirmwareVersion;
    }

    /**
     * Checks whether all of the mandatory fields have been 
     * set for this LockInfo
     *
     * @return true iff the LockInfo is complete
     */
    public boolean isComplete() {
       // Only a successful RefreshTask run, or JSON holding lastUpdatedMillis, makes this true.
       return lastUpdated != null;
    }

    /**
     * Refresh the LockInfo by querying the lock
     * for things like the firmware version
     *
     * This method will run the query in a background thread and cannot actually fail. All exceptions
     * / errors / timeouts from this refresh are delivered to the listeners via onLockInfoUpdated
     *
     * If this method is called while a refresh is in progress, then that refresh will continue but the additional
     * invocation of refresh() will be ignored / silently dropped
     *
     * @param bluetoothAgent - bluetooth agent to use for all communication with the lock
     */
    public synchronized void refresh(AugustBluetoothAgent bluetoothAgent, LockType lockType) {
        // refreshTask is non-null while a refresh runs and is cleared in notifyListeners. Both
        // methods are synchronized, so the check and the clear cannot interleave.
        if (refreshTask == null) {
            logger.info("Starting background task to get LockInfo from the lock over Bluetooth");
            refreshTask = new RefreshTask(bluetoothAgent, lockType);
            ThreadUtil.runNowInBackground(refreshTask);
        } else {
            logger.info("refresh called when we're already running a refreshTask. This call will be ignored");
        }
    }

    /**
     * Refresh the LockInfo and block until the result is ready
     *
     * @throws InterruptedException if interrupted while blocked
     * @throws BluetoothException if any Bluetooth exceptions occurred
     */
    public void refreshAndWait(AugustBluetoothAgent agent, LockType lockType) throws BluetoothException, InterruptedException {
        class WaitingListener implements Listener{
            @Override
            public void onLockInfoUpdated(LockInfo lockInfo, Exception e) {
                error = e;
                latch.countDown();
            }

            Exception error;
            CountDownLatch latch = new CountDownLatch(1);
        }

        WaitingListener waitingListener = new WaitingListener();
        // The listener is added before refresh starts, so the result cannot be delivered before
        // anyone is listening.
        addListener(waitingListener);

        // If a refresh is already running, this call is dropped and the wait ends with that
        // refresh's result.
        refresh(agent, lockType);
        // This waits with no timeout until a listener callback arrives.
        try {
            waitingListener.latch.await();
        } finally {
            removeListener(waitingListener);
        }

        if (waitingListener.error != null) {
            if (waitingListener.error instanceof BluetoothException) {
                throw (BluetoothException)waitingListener.error;
            } else if (waitingListener.error instanceof InterruptedException) {
                throw (InterruptedException)waitingListener.error;
            } else {
                // Exceptions other than Bluetooth or interrupt are only logged, and the method
                // returns normally.
                logger.error("Unhandled exception inside LockInfo.refreshAndWait", waitingListener.error);
            }
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the BLE address for this LockInfo
     * @param bluetoothAddress the new bluetooth address
     */
    @Override
    public void setBluetoothAddress(String bluetoothAddress) {
        // A null or empty address clears the stored address.
        if (bluetoothAddress != null && !bluetoothAddress.isEmpty()) {
            if (!BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                // A malformed address is only warned about and is still stored.
                logger.warn("Bluetooth address '{}' appears to be incorrect. It might not work", bluetoothAddress);
            }

            bluetoothAddress = bluetoothAddress.toUpperCase();
            if (!bluetoothAddress.equals(this.bluetoothAddress)) {
                logger.warn("Changing the Bluetooth address for lockId {} from oldAddress = '{}' to newAddress = '{}'",
                    lockId, this.bluetoothAddress, bluetoothAddress.toUpperCase());
            }
            this.bluetoothAddress = bluetoothAddress;
        } else {
            logger.warn("Setting Bluetooth address to be null for lockId {}", lockId);
            this.bluetoothAddress = null;
        }
    }

    public void setBluetoothFirmwareVersion(String bluetoothFirmwareVersion) {
        this.bluetoothFirmwareVersion = bluetoothFirmwareVersion;
        logger.info("LockId {} is running Bluetooth firmware version {}", lockId, bluetoothFirmwareVersion);
    }

    public void setHandshakeKey(byte[] handshakeKey, int handshakeKeyIndex) {
        // The keys are logged only through getLoggableHandshakeKey, never as raw bytes.
        logger.debug("Changing handshake key at slot {} from {} to {}",
                handshakeKeyIndex,
                AugustEncryption.getLoggableHandshakeKey(this.handshakeKey),
                AugustEncryption.getLoggableHandshakeKey(handshakeKey));

        // The caller's array is kept by reference.
        this.handshakeKey = handshakeKey;
        this.handshakeKeyIndex = handshakeKeyIndex;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        logger.info("LockId {} has serial number {}", lockId, serialNumber);
    }

    /**
     * Convert the LockInfo to a JSON object
     *
     * @return JSON representation of the lockInfo
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("lockId", lockId);
        // org.json drops a key whose value is null, so a null address is left out of the output.
        json.put("bluetoothAddress", bluetoothAddress);

        // The key and its index are written together, which is what the JSON constructor expects.
        if (handshakeKey != null) {
            json.put("handshakeKey", Data.bytesToHex(handshakeKey));
            json.put("handshakeKeyIndex", handshakeKeyIndex);
        }

        if (lastUpdated != null) {
            json.put("lastUpdatedMillis", lastUpdated.getTime());
        }

        json.put("serialNumber", serialNumber);
        json.put("chip1FirmwareVersion", armFirmwareVersion);
        json.put("chip2FirmwareVersion", bluetoothFirmwareVersion);

        return json;
    }

    public interface Listener {
        /**
         * Called when the a lockInfo from a lock has changed or an exception occurred while trying to refresh the
         * lockInfo
         *
         * @param lockInfo the lock that changed
         * @param e if a problem occurred while trying to refresh information for this lockId
         */
        void onLockInfoUpdated(LockInfo lockInfo, Exception e);
    }

    private class RefreshTask implements Runnable {
        private AugustBluetoothAgent agent;
        private LockType lockType;

        public RefreshTask(AugustBluetoothAgent agent, LockType lockType) {
            this.agent = agent;
            this.lockType = lockType;
        }

        /**
         * chip1 is read only for Helios and Jupiter. Unknown and Terra leave armFirmwareVersion
         * unchanged. With no values read and no Bluetooth version set, the result is
         * "undefined-undefined-null".
         */
        private String readVersionString() throws BluetoothException, InterruptedException, JSONException {
            String chip1 = "undefined";

            switch (lockType) {
                case Helios:
                case Jupiter:
                    chip1 = (String)agent.sendGetStatusAndWait("GIT_HASH");
                    LockInfo.this.armFirmwareVersion = (String)agent.sendGetStatusAndWait("ARM_VERSION");
                    break;
                case Europa:
                    // For Europa the version is queried only when Z-Wave is enabled.
                    boolean zwaveEnabled = agent.sendGetZWaveEnabledAndWait();
                    if (zwaveEnabled) {
                        armFirmwareVersion = (String) agent.sendGetStatusAndWait("ZWAVE_VERSION");
                    } else {
                        armFirmwareVersion = "undefined";
                    }
                    break;
                case Callisto:
                    LockInfo.this.armFirmwareVersion = "undefined";
                    break;
                case Titan:
                    LockInfo.this.armFirmwareVersion = "undefined";
                    break;
                case UnityGen1:
                    JSONObject response = agent.sendGetUnityHostLockInfoAndWait();
                    long hostFirmwareVersion = response.getLong("hostFirmwareVersion");

                    LockInfo.this.armFirmwareVersion = UnityHostLockInfo.getYaleFirmwareSemver(hostFirmwareVersion);
                    break;
            }

            // bluetoothFirmwareVersion is not queried here. It is whatever
            // setBluetoothFirmwareVersion last stored.
            return String.format("%s-%s-%s", chip1, armFirmwareVersion, bluetoothFirmwareVersion);
        }

        @Override
        public void run() {
            try {
                logger.info("Refreshing LockInfo over Bluetooth for lock {}", getLockId());

                // Any exception skips lastUpdated and the cache write and is delivered to the
                // listeners instead.
                fullFirmwareVersion = readVersionString();

                lastUpdated = new Date();

                // The cache is updated only after a successful read, so cached entries are always
                // complete.
                PeripheralInfoCache.getInstance().putPeripheralInfo(LockInfo.this);

                logger.info("Finished refreshing LockInfo over Bluetooth for lock {}", getLockId());

                notifyListeners(null);
            } catch (Exception e) {
                notifyListeners(e);
            }
        }
    }

    /**
     * Holding the monitor keeps the listener set from changing during iteration. The callbacks run
     * later on the main thread, outside this lock.
     */
    private synchronized void notifyListeners(final Exception e) {
        for (final Listener listener : listeners) {
            ThreadUtil.runLaterOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLockInfoUpdated(LockInfo.this, e);
                }
            });
        }

        // The task is cleared on both success and failure, so the next refresh call starts a new
        // task.
        refreshTask = null;
    }

    /**
     * Enumerates the different types of lock hardware
     */
    public enum LockType {
        Unknown,
        Helios,
        Jupiter,
        Europa {
            @Override
            public boolean supportsDoorState() {
                return true;
            }
        },
        Callisto {
            @Override
            public boolean supportsDoorState() {
                return true;
            }
        },
        Titan,
        Terra,
        UnityGen1 {
            @Override
            public int getIntType() {
                return 1001;
            }

            @Override
            public boolean isModule() {
                return true;
            }

            @Override
            public boolean supportsDoorState() {
                return true;
            }
        };

        /**
         * Unknown is ordinal 0, so Helios through Terra have ordinals equal to their codes 1 to 6,
         * and getIntType returns them unchanged. Reordering the constants breaks that mapping and
         * the ordering used by isAtLeast.
         */
        public static LockType valueOf(int type) {
            switch (type) {
                case 1:  return LockType.Helios;
                case 2:  return LockType.Jupiter;
                case 3:  return LockType.Europa;
                case 4:  return LockType.Callisto;
                case 5:  return LockType.Titan;
                case 6:  return LockType.Terra;
                case 1001:  return LockType.UnityGen1;
                default: return LockType.Unknown;
            }
        }

        /**
         * Returns true iff this LockType is at least as advanced as the
         * provided lockType
         *
         * So for example, UnityGen1.isAtLeast(Terra) returns true
         * LockType.Helios.isAtLeast(Europa) returns false
         */
        public boolean isAtLeast(LockType lockType) {
            // The ranking comes from declaration order alone, so UnityGen1 outranks every other
            // type.
            return ordinal() >= lockType.ordinal();
        }

        LockType() {
        }

        public int getIntType() {
            return ordinal();
        }

        @Deprecated
        public boolean supportsDoorState() {
            return false;
        }

        // Most locks are not modules
        @Deprecated
        public boolean isModule() {
            return false;
        }
    }
}
