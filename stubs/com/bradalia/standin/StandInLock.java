/*
 * STAND-IN, not part of the app: a plain smart lock on Bluetooth LE for runs under Robolectric.
 * It holds the lock's GATT services (the lock service with its data and security characteristics,
 * and the Device Information Service) and the lock's state: offline keys by slot, bolt and door,
 * parameters, clock, time zone and a log of operations. Placed between a BluetoothGatt that the
 * app opened and the app's callback (see attach), it answers the packets written by the app's own
 * AugustBluetoothConnection, encoded with the app's AugustLockProtocol: the offline handshake
 * (also the first packet of an online one), handshake key writes, lock/unlock, status and door
 * state, entry codes (commit, clear, clear all), parameters, clock, time zone, logs, and the
 * firmware asset written slice by slice (OTA
 * create, query, select or reset a slice, write slivers, program). As a keypad (see keypad) it
 * answers the keypad's authorization. Its advertisement (see advertisement) names the lock
 * service and carries the lock id in manufacturer data. Callbacks reach the app on the stand-in's
 * own "radio" thread, as a real Bluetooth stack delivers them on a binder thread.
 */
package com.bradalia.standin;

import static com.bradalia.ble2.proto.AugustLockCommConstants.*;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.ble2.proto.BluetoothUUIDs;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.ble2.proto.keypad.KeypadConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class StandInLock extends BluetoothGattCallback {
    public static final ServiceUuids UUIDS = ServiceUuids.V1_SUMMER_2014;
    public static final int EVENT_LOCK = 1, EVENT_UNLOCK = 2;

    public final BluetoothGattService service;
    public final BluetoothGattService otaService;
    public final BluetoothGattService deviceInformation = new BluetoothGattService(BluetoothUUIDs.DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic write;
    public final BluetoothGattCharacteristic read;
    public final BluetoothGattCharacteristic securityWrite;
    public final BluetoothGattCharacteristic securityRead;

    public final Map<Integer, byte[]> keys = new HashMap<>();
    public final Map<String, Integer> parameters = new HashMap<>();
    public final Deque<int[]> log = new ArrayDeque<>();
    public volatile LockState lockState = LockState.Locked;
    public volatile DoorState doorState = DoorState.CLOSED;
    public volatile long clockOffsetSeconds;
    public volatile String armVersion = "1.0.100";
    public int[] timeZone;
    /** Firmware asset being written: its declared size and CRC, its bytes, a bitmap per slice. */
    public byte[] asset = new byte[0];
    public long assetCrc;
    public final Map<Integer, Long> writtenSlivers = new HashMap<>();
    public int currentSlice;
    public volatile boolean programmed;
    /** While set, data packets go unanswered, as from a lock whose motor board hangs. */
    public volatile boolean deaf;
    /** PINs by slot; a Unity module's own PINs by slot (its master PIN in slot 1). */
    public final Map<Integer, String> keyCodes = new HashMap<>();
    public final Map<Integer, String> unityKeyCodes = new HashMap<>();
    /** A Unity module's host lock. */
    public volatile long hostProductInfo = 0x00020005, hostFirmwareVersion = 10203;
    public volatile String hostModelId = "HST1";
    /** Factory resets received. */
    public volatile int factoryResets;

    final ExecutorService radio = Executors.newSingleThreadExecutor();
    final SecureRandom random = new SecureRandom();
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    AugustEncryption ciphers;
    byte[] sessionKey;
    boolean authorized;
    int slot;
    int[] keyHalves = new int[4];

    /** @param slot0Key the owner's offline key, stored at slot 0 */
    public StandInLock(byte[] slot0Key, String serialNumber, String firmwareVersion) {
        this(slot0Key, serialNumber, firmwareVersion, false);
    }

    /**
     * The same device as a keypad: the handshake's first exchange on its secure service
     * authorizes the phone; its OTA service is present but idle.
     */
    public static StandInLock keypad(byte[] key, String serialNumber, String firmwareVersion) {
        return new StandInLock(key, serialNumber, firmwareVersion, true);
    }

    StandInLock(byte[] slot0Key, String serialNumber, String firmwareVersion, boolean keypad) {
        keys.put(0, slot0Key);
        service = new BluetoothGattService(keypad ? KeypadConstants.Uuids.secureService : UUIDS.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write = characteristic(UUIDS.writeCharacteristic, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        read = characteristic(UUIDS.readCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        securityWrite = characteristic(keypad ? KeypadConstants.Uuids.secureWriteCharacteristic : UUIDS.securityWriteCharacteristic, BluetoothGattCharacteristic.PROPERTY_WRITE);
        securityRead = characteristic(keypad ? KeypadConstants.Uuids.secureReadCharacteristic : UUIDS.securityReadCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        for (BluetoothGattCharacteristic c : keypad ? new BluetoothGattCharacteristic[] {securityWrite, securityRead}
                : new BluetoothGattCharacteristic[] {write, read, securityWrite, securityRead}) {
            service.addCharacteristic(c);
        }
        otaService = keypad ? new BluetoothGattService(KeypadConstants.Uuids.otaService, BluetoothGattService.SERVICE_TYPE_PRIMARY) : null;
        if (keypad) {
            otaService.addCharacteristic(characteristic(KeypadConstants.Uuids.otaCommandCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            otaService.addCharacteristic(characteristic(KeypadConstants.Uuids.otaDataCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        }
        BluetoothGattCharacteristic firmware = characteristic(BluetoothUUIDs.FIRMWARE_VERSION_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic serial = characteristic(BluetoothUUIDs.SERIAL_NUMBER_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ);
        firmware.setValue(firmwareVersion);
        serial.setValue(serialNumber);
        deviceInformation.addCharacteristic(firmware);
        deviceInformation.addCharacteristic(serial);
    }

    static BluetoothGattCharacteristic characteristic(java.util.UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString(UUID_DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIGURATION),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /**
     * The advertising and scan-response bytes: flags, the lock service UUID, and manufacturer data
     * of company 0x01D1 whose last 16 bytes are the lock id.
     */
    public byte[] advertisement(byte[] lockId) {
        ByteBuffer ad = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        ad.put(new byte[] {2, 0x01, 0x06, 17, 0x07});
        ad.putLong(UUIDS.service.getLeastSignificantBits()).putLong(UUIDS.service.getMostSignificantBits());
        ad.put((byte) 21).put((byte) 0xFF).putShort((short) 0x01D1).put(new byte[2]).put(lockId);
        return ad.array();
    }

    public List<BluetoothGattService> services() {
        return otaService == null ? Arrays.asList(service, deviceInformation) : Arrays.asList(service, otaService, deviceInformation);
    }

    public List<BluetoothGattCharacteristic> notifyingCharacteristics() {
        List<BluetoothGattCharacteristic> notifying = new ArrayList<>(Arrays.asList(read, securityRead));
        if (otaService != null) {
            notifying.addAll(otaService.getCharacteristics());
        }
        return notifying;
    }

    /** From now on the app's GATT callbacks pass through this lock. */
    public void attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
    }

    // What the app's GATT client reports goes on to the app, later and on the radio thread.

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        radio.execute(() -> {
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                endSession();
            }
            app.onConnectionStateChange(g, status, newState);
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        radio.execute(() -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        radio.execute(() -> app.onCharacteristicRead(g, c, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        radio.execute(() -> app.onDescriptorWrite(g, d, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        radio.execute(() -> app.onMtuChanged(g, mtu, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        final byte[] packet = c.getValue().clone();
        radio.execute(() -> {
            app.onCharacteristicWrite(g, c, status);
            try {
                if (c.getUuid().equals(securityWrite.getUuid())) {
                    onSecurityPacket(packet);
                } else if (c.getUuid().equals(UUIDS.writeCharacteristic) && authorized && !deaf) {
                    onDataPacket(ciphers.decryptDataPacket(packet));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in lock failed on packet", e);
            }
        });
    }

    // Security channel

    void onSecurityPacket(byte[] packet) throws Exception {
        JSONObject plain = parse(packet, false);
        if (plain != null && SEC_TERMINATE_CONNECTION.equals(plain.getString("command"))) {
            disconnect();
            return;
        }
        if (ciphers == null) {
            slot = (packet[16] & 0xFF) | (packet[17] & 0xFF) << 8;
            byte[] key = keys.get(slot);
            if (key == null) {
                securityReply(SEC_ERROR_KEY_UNDEFINED, 0, 0);
                return;
            }
            ciphers = new AugustEncryption();
            ciphers.initCiphers(key);
        }
        JSONObject command = parse(ciphers.decryptSecurityPacket(packet), false);
        if (command == null) {
            securityReply(SEC_ERROR_KEY_FAILURE, 0, 0);
            endSession();
            return;
        }
        int rand1 = command.getInt("rand1"), rand2 = command.getInt("rand2");
        switch (command.getString("command")) {
            case SEC_MOBILE_TO_LOCK_KEY_EXCHANGE: {
                int lRand1 = random.nextInt(), lRand2 = random.nextInt();
                securityReply(SEC_LOCK_TO_MOBILE_KEY_EXCHANGE, lRand1, lRand2);
                sessionKey = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(rand1).putInt(rand2).putInt(lRand1).putInt(lRand2).array();
                ciphers.initCiphers(sessionKey);
                break;
            }
            case SEC_INITIALIZATION_COMMAND:
                securityReply(SEC_INITIALIZATION_RESPONSE, rand1, rand2);
                ciphers.initCiphers(sessionKey);
                authorized = true;
                break;
            case SEC_WRITE_HK_UPPER_BYTES:
                keyHalves[2] = rand1;
                keyHalves[3] = rand2;
                securityReply(SEC_RESPONSE_HK_UPPER_BYTES, 0, 0);
                break;
            case SEC_WRITE_HK_LOWER_BYTES:
                keyHalves[0] = rand1;
                keyHalves[1] = rand2;
                securityReply(SEC_RESPONSE_HK_LOWER_BYTES, 0, 0);
                break;
            case SEC_COMMIT_HK_BYTES: {
                ByteBuffer key = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                for (int half : keyHalves) {
                    key.putInt(half);
                }
                CRC32 crc = new CRC32();
                crc.update(key.array());
                boolean intact = (int) crc.getValue() == rand1;
                if (intact) {
                    keys.put((packet[16] & 0xFF) | (packet[17] & 0xFF) << 8, key.array());
                }
                securityReply(intact ? SEC_RESPONSE_HK_COMMIT_BYTES : SEC_ERROR_HK_CHECKSUM, 0, 0);
                break;
            }
            case SEC_TERMINATE_CONNECTION:
                disconnect();
                break;
            case SEC_HK_BLANK_BYTES:
                keys.remove((packet[16] & 0xFF) | (packet[17] & 0xFF) << 8);
                securityReply(SEC_RESPONSE_HK_BLANK_BYTES, 0, 0);
                break;
            default:
                securityReply(SEC_ERROR_COMMAND_UNKOWN, 0, 0);
        }
    }

    void securityReply(String command, int rand1, int rand2) throws Exception {
        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockSecurityPacket(buf, command, rand1, rand2, slot));
        notify(securityRead, ciphers != null ? ciphers.encryptSecurityPacket(buf) : toBytes(buf));
    }

    // Data channel

    void onDataPacket(byte[] packet) throws Exception {
        JSONObject command = parse(packet, true);
        if (command == null) {
            return;
        }
        String name = command.getJSONObject("header").getString("command");
        JSONObject args = command.getJSONObject("payload");
        switch (name) {
            case CMD_LOCK:
            case CMD_UNLOCK:
                lockState = CMD_LOCK.equals(name) ? LockState.Locked : LockState.Unlocked;
                log.add(new int[] {CMD_LOCK.equals(name) ? EVENT_LOCK : EVENT_UNLOCK, slot, (int) now()});
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS);
                reply(TYPE_RESPONSE, CMD_GET_STATUS, STATUS_LOCK_STATE, lockState.value);
                break;
            case CMD_GET_STATUS:
                String status = args.getString("status");
                switch (status) {
                    case STATUS_LOCK_STATE: reply(TYPE_RESPONSE, name, status, lockState.value); break;
                    case STATUS_DOOR_STATE: reply(TYPE_RESPONSE, name, status, doorState.value); break;
                    case STATUS_DOOR_LOCK_STATE: reply(TYPE_RESPONSE, name, status, lockState.value, doorState.value); break;
                    case STATUS_RTC: reply(TYPE_RESPONSE, name, status, now()); break;
                    case STATUS_LOCK_EVENTS_UNREAD: reply(TYPE_RESPONSE, name, status, log.size()); break;
                    // The battery level is always reported as 100 here, whatever the lock has
                    // done, while a real lock reports the charge it measures.
                    case STATUS_BAT_LEVEL: reply(TYPE_RESPONSE, name, status, 100); break;
                    default: reply(TYPE_RESPONSE, name, status, armVersion);
                }
                break;
            case CMD_GET_PARAMETER:
                Integer value = parameters.get(args.getString("param"));
                reply(TYPE_RESPONSE, name, args.getString("param"), value == null ? 0 : value);
                break;
            case CMD_SET_PARAMETER:
                parameters.put(args.getString("param"), args.getInt("value"));
                reply(TYPE_RESPONSE, name, args.getString("param"), args.getInt("value"));
                break;
            case CMD_SET_RTC:
                clockOffsetSeconds = args.getLong("time") - System.currentTimeMillis() / 1000;
                reply(TYPE_ACKNOWLEDGE, name, args.getLong("time"));
                break;
            case CMD_TIME_ZONE:
                timeZone = new int[] {args.getInt("offset"), args.getInt("dst1"), args.getInt("dst2"), (int) args.getLong("dstStart"), (int) args.getLong("dstEnd")};
                reply(TYPE_RESPONSE, name, args.getInt("offset"), args.getInt("dst1"), args.getInt("dst2"), args.getLong("dstStart"), args.getLong("dstEnd"));
                break;
            case CMD_GET_LOG:
                int[] entry = log.isEmpty() ? new int[3] : log.removeFirst();
                reply(TYPE_RESPONSE, name, entry[0], entry[1], entry[2] & 0xFFFFFFFFL);
                break;
            case CMD_KEYCODE_COMMIT:
                keyCodes.put(args.getInt("slot"), args.getString("pin"));
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS, args.getInt("slot"));
                break;
            case CMD_KEYCODE_CLEAR:
                keyCodes.values().remove(args.getString("pin"));
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS, args.getInt("slot"));
                break;
            case CMD_KEYCODE_CLEAR_ALL:
                keyCodes.clear();
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS);
                break;
            case CMD_UNITY_HOST_LOCK_INFO:
                reply(TYPE_RESPONSE, name, hostProductInfo, hostFirmwareVersion, hostModelId);
                break;
            case CMD_UNITY_UNITY_GET_KEYCODE: {
                // a PIN goes as digits packed two to a byte, 0xF after the last
                int at = args.getInt("slot");
                String pin = unityKeyCodes.getOrDefault(at, "");
                byte[] packed = new byte[NUM_BYTES_KEY_CODE];
                java.util.Arrays.fill(packed, (byte) 0xFF);
                for (int i = 0; i < pin.length(); i++) {
                    int shift = i % 2 == 0 ? 4 : 0;
                    packed[i / 2] = (byte) ((packed[i / 2] & ~(0x0F << shift)) | (pin.charAt(i) - '0') << shift);
                }
                reply(TYPE_RESPONSE, name, at, packed);
                break;
            }
            case CMD_FACTORY_RESET:
                // the lock forgets its parameters and log, and counts the reset
                parameters.clear();
                log.clear();
                factoryResets++;
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS);
                break;
            case CMD_NOP:
                break;
            case CMD_OTA_RESET_ASSET_STORE:
                asset = new byte[0];
                assetCrc = 0;
                writtenSlivers.clear();
                reply(TYPE_RESPONSE, CMD_OTA_ERROR, ERROR_COMM_SUCCESS);
                break;
            case CMD_OTA_CREATE_ASSET:
                asset = new byte[(int) args.getLong("size")];
                assetCrc = args.getLong("crc32");
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS);
                break;
            case CMD_OTA_SET_CURRENT_CLUSTER: {
                int slice = command.getJSONObject("header").getInt("index");
                if (args.getInt("mode") == OTA_ASSET_SLICE_OPERATION_SET) {
                    writtenSlivers.remove(slice);
                } else {
                    currentSlice = slice;
                }
                reply(TYPE_RESPONSE, CMD_OTA_ERROR, ERROR_COMM_SUCCESS);
                break;
            }
            case CMD_OTA_WRITE_SLICE: {
                int sliver = command.getJSONObject("header").getInt("index");
                int slice = currentSlice + sliver / 64, at = currentSlice * 768 + sliver * 12;
                byte[] data = com.bradalia.util.Data.hexToBytes(args.getString("data"));
                System.arraycopy(data, 0, asset, at, Math.max(0, Math.min(12, asset.length - at)));
                writtenSlivers.put(slice, writtenSlivers.getOrDefault(slice, 0L) | 1L << (sliver % 64));
                break;
            }
            case CMD_OTA_QUERY_STATUS:
                replyAt(0, assetCrc, new byte[8]);
                for (int slice = currentSlice; slice < currentSlice + 4; slice++) {
                    CRC32 crc = new CRC32();
                    int from = Math.min(slice * 768, asset.length);
                    crc.update(asset, from, Math.min(from + 768, asset.length) - from);
                    replyAt(slice, crc.getValue(), ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(writtenSlivers.getOrDefault(slice, 0L)).array());
                }
                break;
            case CMD_OTA_PROGRAM: {
                CRC32 crc = new CRC32();
                crc.update(asset);
                programmed = crc.getValue() == assetCrc;
                if (!programmed) {
                    reply(TYPE_RESPONSE, CMD_OTA_ERROR, ERROR_COMM_SUCCESS);
                }
                break;
            }
            default:
                reply(TYPE_RESPONSE, name, ERROR_COMM_SUCCESS);
        }
    }

    void reply(String magic, String command, Object... values) throws Exception {
        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, magic, command, 0, values));
        notify(read, ciphers.encryptDataPacket(buf));
    }

    void replyAt(int index, long crc, byte[] bitmap) throws Exception {
        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, TYPE_RESPONSE, CMD_OTA_QUERY_STATUS, index, crc, bitmap));
        notify(read, ciphers.encryptDataPacket(buf));
    }

    // Link

    void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** The lock drops the link, as after a terminate command. */
    public void disconnect() {
        endSession();
        // Unlike the forwarded callbacks, this one runs on the thread that calls disconnect, not
        // on the radio executor. Android delivers GATT callbacks on its own binder thread, or on a
        // handler the app supplies. The session is also cleared at once, before any queued radio
        // work runs.
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    void endSession() {
        ciphers = null;
        sessionKey = null;
        authorized = false;
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    static byte[] toBytes(ByteBuffer buf) {
        byte[] bytes = new byte[AugustLockProtocol.prepareCommandBuffer().capacity()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buf.get(i);
        }
        return bytes;
    }

    /** @return the packet as JSON, or null when it doesn't pass the protocol's checks */
    public static JSONObject parse(byte[] packet, boolean dataChannel) throws Exception {
        ByteBuffer in = ByteBuffer.allocateDirect(packet.length).put(packet);
        ByteBuffer out = ByteBuffer.allocateDirect(512);
        byte result = dataChannel ? AugustLockProtocol.parseResponsePacket(in, out) : AugustLockProtocol.parseSecurityResponsePacket(in, out);
        if (result != 0) {
            return null;
        }
        byte[] json = new byte[512];
        out.get(json);
        return new JSONObject(new String(json, StandardCharsets.UTF_8).trim());
    }
}
