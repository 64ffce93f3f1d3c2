/*
 * Holds what the app knows about one keypad peripheral: its serial number, Bluetooth address, its
 * own handshake key, the lock it is paired with and that lock's handshake key, plus its firmware
 * version. Setters log each change, with key values passed through a loggable formatter. toJson
 * and the JSON constructor round-trip everything except the firmware version. The serial number is
 * uppercased in both constructors.
 */
package com.bradalia.ble2;

import android.bluetooth.BluetoothAdapter;

import com.bradalia.util.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeypadInfo implements PeripheralInfo {
    public static final Logger logger = LoggerFactory.getLogger(KeypadInfo.class);

    public String serialNumber;
    public String bluetoothAddress;
    public byte[] handshakeKey;
    public String lockId;    // The associated lock ID
    public byte[] lockHandshakeKey;
    public String firmwareVersion;

    public KeypadInfo(String serialNumber) {
        this.serialNumber = serialNumber.toUpperCase();
    }

    public String getLockId() {
        return lockId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getPeripheralId() {
        // The peripheral id is the serial number, so it is always uppercase.
        return getSerialNumber();
    }

    @Override
    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    @Override
    public PeripheralType getPeripheralType() {
        return PeripheralType.Keypad;
    }


    public void setLockId(String lockId) {
        this.lockId = lockId.toUpperCase();
        logger.debug("Keypad {} is now associated with lockId {}", serialNumber, this.lockId);
    }

    public void setHandshakeKey(byte[] handshakeKey) {
        // The old key is read before the assignment below, so the log shows both the previous and
        // the new value.
        logger.debug("Changing handshake key for keypad {} from {} to {}", serialNumber, AugustEncryption.getLoggableHandshakeKey(this.handshakeKey),
                AugustEncryption.getLoggableHandshakeKey(handshakeKey));

        this.handshakeKey = handshakeKey;
    }

    public void setLockHandshakeKey(byte[] lockHandshakeKey) {
        logger.debug("Changing lockHandshakeKey for keypad {} from {} to {}", serialNumber, AugustEncryption.getLoggableHandshakeKey(this.lockHandshakeKey),
                AugustEncryption.getLoggableHandshakeKey(lockHandshakeKey));

        this.lockHandshakeKey = lockHandshakeKey;
    }


    // A null or empty address clears the stored Bluetooth address
    @Override
    public void setBluetoothAddress(String newAddress) {
        if (newAddress == null || newAddress.isEmpty()) {
            logger.warn("Setting Bluetooth address to be null for keypad {}", serialNumber);
            this.bluetoothAddress = null;
            return;
        }

        // Make sure the address is valid
        if (!BluetoothAdapter.checkBluetoothAddress(newAddress)) {
            logger.warn("Bluetooth address '{}' appears to be incorrect. It might not work", newAddress);
        }

        String tmpAddress = newAddress.toUpperCase();
        // The uppercased value is compared with the stored one, so re-setting "aa:bb:cc:dd:ee:ff"
        // over "AA:BB:CC:DD:EE:FF" logs nothing. A first set over a null address always logs.
        if (!tmpAddress.equals(bluetoothAddress)) {
            logger.warn("Changing the Bluetooth address for keypad {} from oldAddress = '{}' to newAddress = '{}'",
                    serialNumber, bluetoothAddress, newAddress.toUpperCase());
        }

        this.bluetoothAddress = tmpAddress;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        // The firmware version is not written by toJson, so it is lost when the object is rebuilt
        // from JSON.
        logger.info("Keypad {} is running firmware version {}", serialNumber, firmwareVersion);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }


    public byte[] getHandshakeKey() {
        return this.handshakeKey;
    }

    public byte[] getLockHandshakeKey() {
        return this.lockHandshakeKey;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("serialNumber", serialNumber);
        // org.json's put with a null value removes the key, so a null address or lockId is simply
        // absent from the output.
        json.put("bluetoothAddress", bluetoothAddress);

        // Keys are stored as hex strings and omitted entirely when null, which the JSON
        // constructor reads back as null.
        if (handshakeKey != null) {
            String keyStr = Data.bytesToHex(handshakeKey);
            json.put("handshakeKey", keyStr);
        }
        json.put("lockId", lockId);
        if (lockHandshakeKey != null) {
            String keyStr = Data.bytesToHex(lockHandshakeKey);
            json.put("lockHandshakeKey", keyStr);
        }
        return json;
    }

    public KeypadInfo(JSONObject json) throws JSONException {
        this.serialNumber = json.getString("serialNumber").toUpperCase();
        // optString returns "" for a missing key, so a stored address or lockId that was absent
        // comes back as an empty string rather than null. These values are assigned directly,
        // bypassing setBluetoothAddress's uppercasing and null handling.
        this.bluetoothAddress = json.optString("bluetoothAddress");

        String handshakeKeyStr = json.optString("handshakeKey");
        // An empty string means the key was omitted by toJson, so the field is restored as null.
        if (!handshakeKeyStr.isEmpty()) {
            this.handshakeKey = Data.hexToBytes(handshakeKeyStr);
        } else {
            this.handshakeKey = null;
        }

        this.lockId = json.optString("lockId");

        String lockHandshakeKeyStr = json.optString("lockHandshakeKey");
        if (!lockHandshakeKeyStr.isEmpty()) {
            this.lockHandshakeKey = Data.hexToBytes(lockHandshakeKeyStr);
        } else {
            this.lockHandshakeKey = null;
        }
    }
}
