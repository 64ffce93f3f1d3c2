/*
 * Authorizes the phone to a keypad and reports progress as state changes. startAuthorization
 * checks the stored handshake key, sets up the ciphers, writes one encrypted key-exchange packet
 * carrying two random numbers and moves to AUTHENTICATING. onCharacteristicChanged then decrypts
 * the reply from the secure read characteristic, parses it with AugustLockProtocol and moves to
 * AUTHENTICATED or ERROR. Both steps are synchronized on the connection and share the cipher state
 * in encryption. Every state change is posted to each listener on the main thread.
 */
package com.bradalia.ble2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.AugustLockCommConstants;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import com.bradalia.ble2.proto.keypad.KeypadConstants.AkState;
import com.bradalia.util.Random;
import com.bradalia.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An authorized link to a keypad. Authorization is the first step of the lock's offline handshake
 * on the keypad's secure characteristics: a SEC_MOBILE_TO_LOCK_KEY_EXCHANGE packet encrypted with
 * the keypad's handshake key, answered by a SEC_LOCK_TO_MOBILE_KEY_EXCHANGE the phone can decrypt
 * with the same key.
 */
public class KeypadConnection implements AugustBluetoothManager.GenericBluetoothConnection {
    public static final Logger logger = LoggerFactory.getLogger(KeypadConnection.class);

    /**
     * Looked up once from the secure service in the constructor; replies are matched to the read
     * characteristic by UUID.
     */
    public final BluetoothGattCharacteristic secureWriteCharacteristic;
    public final BluetoothGattCharacteristic secureReadCharacteristic;
    public final KeypadInfo keypadInfo;
    /**
     * Ciphers are set by startAuthorization and reused by onCharacteristicChanged to decrypt the
     * reply, so they must be initialized before any reply is handled.
     */
    public final AugustEncryption encryption = new AugustEncryption();
    /**
     * Insertion-ordered and free of duplicates, so a listener added twice is notified once per
     * change; guarded by this object's lock.
     */
    public final Set<Listener> listeners = new LinkedHashSet<>();
    /**
     * Read and written under this object's lock; it only moves forward through startAuthorization
     * and a reply.
     */
    public AkState state = AkState.AK_STATE_INIT;

    public KeypadConnection(BluetoothGattService secureService, BluetoothGattService otaService, KeypadInfo keypadInfo) {
        secureWriteCharacteristic = secureService.getCharacteristic(KeypadConstants.Uuids.secureWriteCharacteristic);
        secureReadCharacteristic = secureService.getCharacteristic(KeypadConstants.Uuids.secureReadCharacteristic);
        this.keypadInfo = keypadInfo;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized AkState getState() {
        return state;
    }

    public synchronized void startAuthorization() throws BluetoothMessagingException {
        // A null key, or one whose length is not NUM_BYTES_KEY, throws before the ciphers or the
        // state are touched.
        byte[] key = keypadInfo.getHandshakeKey();
        if (key == null || key.length != AugustEncryption.NUM_BYTES_KEY) {
            throw new BluetoothMessagingException("Keypad %s has no usable handshake key", keypadInfo.getSerialNumber());
        }
        encryption.initCiphers(key);
        ByteBuffer packet = AugustLockProtocol.prepareCommandBuffer();
        // Slot 0 and two fresh secure random ints; validateResult turns a nonzero builder result
        // into a BluetoothMessagingException.
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockCmdSecuritySendMobileKeyWithIndex(
                packet, Random.secureRandom.nextInt(), Random.secureRandom.nextInt(), (byte) 0));
        try {
            // A failed write is rethrown as a messaging exception, and the state stays as it was.
            AugustBluetoothManager.getInstance().writeCharacteristic(secureWriteCharacteristic, encryption.encryptSecurityPacket(packet));
        } catch (BluetoothException e) {
            throw new BluetoothMessagingException("Failed to start keypad authorization", e);
        }
        // Set only after the write returns. A reply arriving meanwhile waits for this lock,
        // because onCharacteristicChanged is synchronized, so it finds AUTHENTICATING.
        changeState(AkState.AK_STATE_AUTHENTICATING);
    }

    public synchronized void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Packets in any other state or on another characteristic are logged and dropped; for
        // example, a second reply after AUTHENTICATED changes nothing.
        if (state != AkState.AK_STATE_AUTHENTICATING || !characteristic.getUuid().equals(secureReadCharacteristic.getUuid())) {
            logger.warn("Ignoring keypad packet on {} in state {}", characteristic.getUuid(), state);
            return;
        }
        try {
            // Any exception from decrypting, parsing or the JSON below lands in the catch and
            // moves the state to ERROR. The parser reads by absolute index, so the position left
            // by put does not matter.
            ByteBuffer in = ByteBuffer.allocateDirect(value.length).put(encryption.decryptSecurityPacket(value));
            ByteBuffer out = ByteBuffer.allocateDirect(512);
            AugustLockProtocol.validateResult(AugustLockProtocol.parseSecurityResponsePacket(in, out));
            byte[] json = new byte[512];
            // The parser writes NUL-terminated JSON at index 0 without moving the position, so
            // this copies all 512 bytes from the start. String.trim then strips the trailing NULs,
            // which count as whitespace because they are at or below U+0020.
            out.get(json);
            String command = new JSONObject(new String(json, StandardCharsets.UTF_8).trim()).getString("command");
            // Only the command name decides the outcome; any other valid security command means
            // ERROR.
            changeState(AugustLockCommConstants.SEC_LOCK_TO_MOBILE_KEY_EXCHANGE.equals(command) ? AkState.AK_STATE_AUTHENTICATED : AkState.AK_STATE_ERROR);
        } catch (Exception e) {
            logger.error("Keypad authorization failed", e);
            changeState(AkState.AK_STATE_ERROR);
        }
    }

    /**
     * Called with the lock held by both state-changing methods. The old and new values are
     * captured now, so each listener gets this exact pair even if the state moves again before the
     * main thread runs it.
     */
    public final void changeState(final AkState newState) {
        final AkState oldState = state;
        state = newState;
        for (final Listener listener : listeners) {
            // A listener removed after this loop has run still receives the call already posted.
            ThreadUtil.runLaterOnMainThread(() -> listener.onKeypadStateChanged(oldState, newState));
        }
    }

    /**
     * Only onKeypadStateChanged is called in this class.
     */
    public interface Listener {
        void onKeypadStateChanged(AkState previousAkState, AkState newAkState);

        void onKeypadOtaProgress(float progress);

        void onKeypadOtaStateChanged(KeypadConstants.AkOtaState previousAkOtaState, KeypadConstants.AkOtaState newAkOtaState);
    }
}
