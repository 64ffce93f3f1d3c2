/*
 * Encodes and decodes fixed-size lock packets through tables built once when the class loads. Each
 * name list is read by reflection from AugustLockCommConstants and sorted, so a name's wire code
 * is its position in the list. The layout strings, one per command and direction, drive a queue of
 * typed fields. augLockPacket walks that queue, converts each argument by its type letter and
 * writes it little-endian, then seal adds the check byte. The parsers run check first, decode the
 * same queue back into JSON and copy it NUL-terminated into the caller's buffer. After static
 * initialization the class holds no mutable state.
 */
package com.bradalia.ble2.proto;

import static com.bradalia.ble2.proto.AugustLockCommConstants.*;

import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.util.Data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the packets sent to a lock and turns the lock's packets into JSON.
 *
 * <p>Every packet is {@link AugustLockCommConstants#NUM_BYTES_PER_PACKET} (18) bytes. Once the
 * handshake has made ciphers, AugustEncryption encrypts bytes 0-15; bytes 16-17 always travel in
 * the clear. Numbers are little-endian.
 * <pre>
 * data channel:     [0] magic  [1] command  [2] index  [3..14] 12 field bytes  [15] check  [16..17] 0
 * security channel: [0] command  [1..4] rand1  [5..8] rand2  [9..14] 0  [15] check  [16..17] key slot
 * </pre>
 * The check byte makes bytes 0-15 add up to 0 (mod 256), so a packet decrypted with the wrong key
 * is refused. The key slot is clear so that the lock knows which key decrypts the packet. Names
 * travel as their position in the sorted values of the AugustLockCommConstants fields with the
 * same prefix (CMD_, PARAM_, STATUS_, SEC_; ERROR_ with COMM_SUCCESS first as 0); lock and door
 * states as {@link LockState} and {@link DoorState} ordinals.
 *
 * <p>The fields after the index depend on the command and on whether the packet is a Command or a
 * Response/Acknowledge; {@link #layout} lists them as "name:type" ({@link #field} has the types).
 * The parsed JSON is {header:{magic, command, index}, payload:{fields}} on the data channel and
 * {command, rand1, rand2} on the security channel, written NUL-terminated into the output buffer.
 *
 * <p>Builders and parsers return a result code, 0 on success, that {@link #validateResult} turns
 * into an exception.
 */
public class AugustLockProtocol {
    /**
     * Each code indexes RESULTS, so the two must stay in the same order.
     */
    static final byte OK = 0, BAD_BUFFER = 1, UNKNOWN_NAME = 2, BAD_ARGUMENT = 3, BAD_CHECK = 4, BAD_PACKET = 5;
    static final String[] RESULTS = {"success", "buffer too small", "unknown name", "argument out of range",
            "check byte mismatch (wrong key?)", "malformed packet"};

    /**
     * Position i here pairs with MAGIC_BYTES[i]. Position 0, the Command magic, selects the ARGS
     * layouts in layoutOf; the other two select REPLIES.
     */
    static final List<String> MAGICS = Arrays.asList(TYPE_COMMAND, TYPE_RESPONSE, TYPE_ACKNOWLEDGE);
    static final byte[] MAGIC_BYTES = {(byte) 0xEE, (byte) 0xBB, (byte) 0xAA};

    /**
     * Codes are list positions in sorted order, so adding a constant with one of these prefixes
     * shifts the code of every name that sorts after it.
     */
    static final List<String> COMMANDS = names("CMD_"), PARAMS = names("PARAM_"), STATUSES = names("STATUS_"),
            ERRORS = names("ERROR_"), SECURITY = names("SEC_");
    /**
     * ARGS and REPLIES are keyed by command name; STATUS_VALUES is keyed by status name.
     */
    static final Map<String, String> ARGS = new HashMap<>(), REPLIES = new HashMap<>(), STATUS_VALUES = new HashMap<>();

    static {
        // Moving success to position 0 encodes it as 0. Errors that sorted before it shift up by
        // one: for example, [A, SUCCESS, Z] becomes [SUCCESS, A, Z], so A goes from 0 to 1 while Z
        // stays 2.
        ERRORS.remove(ERROR_COMM_SUCCESS);
        ERRORS.add(0, ERROR_COMM_SUCCESS);

        // A command with no entry here, such as CMD_NOP or CMD_OTA_PROGRAM, gets an empty layout,
        // so its packet carries only the header.
        layout(CMD_LOCK, "", "error:e");
        layout(CMD_UNLOCK, "", "error:e");
        // The "?" placeholder takes no bytes of its own; it is replaced by the STATUS_VALUES
        // layout of the status decoded just before it.
        layout(CMD_GET_STATUS, "status:S", "status:S value:?");
        layout(CMD_GET_PARAMETER, "param:p", "param:p value:i");
        layout(CMD_SET_PARAMETER, "param:p value:i", "param:p value:i");
        layout(CMD_SET_RTC, "time:u", "time:u");
        // Three 1-byte fields and two 4-byte fields fill 11 bytes, positions 3 to 13.
        layout(CMD_TIME_ZONE, "offset:b dst1:b dst2:b dstStart:u dstEnd:u", "offset:b dst1:b dst2:b dstStart:u dstEnd:u");
        // 1 + 2 + 4 bytes: event at 3, slot at 4-5, time at 6-9.
        layout(CMD_GET_LOG, "", "event:b slot:h time:u");
        // A 12-byte field fills positions 3 to 14 exactly, up to the check byte.
        layout(CMD_GET_LOCKEVENT, "", "data:x12");
        layout(CMD_FACTORY_RESET, "", "error:e");
        layout(CMD_KEYCODE_SET, "pin:k", "error:e");
        layout(CMD_KEYCODE_COMMIT, "pin:k slot:h", "error:e slot:h");
        layout(CMD_KEYCODE_CLEAR, "pin:k slot:h", "error:e slot:h");
        layout(CMD_KEYCODE_CLEAR_ALL, "", "error:e");
        layout(CMD_KEYCODE_UNLOCK, "pin:k", "error:e");
        layout(CMD_KEYCODE_ACCESS, "start:i end:i", "error:e");
        layout(CMD_MAGCAL, "door:D lock:L mode:b commit:b reset:b", "error:e");
        // result at 3 and state at 4; the text field then takes the remaining 10 bytes, positions
        // 5 to 14.
        layout(CMD_ZWAVE, "cmd:b", "result:b state:b version:s");
        // count at 3, ids at 4-7 and, in the reply, values at 8-11.
        layout(CMD_GET_UNITY, "count:b ids:x4", "count:b ids:x4 values:x4");
        layout(CMD_SET_UNITY, "count:b ids:x4 values:x4", "count:b ids:x4 values:x4");
        layout(CMD_UNITY_HOST_FACTORY_RESET, "", "error:e");
        // Dotted names nest in the parsed JSON as unityHostInfo:{productInfo, hostFirmwareVersion,
        // modelID}. The two 4-byte fields take 3-10, leaving 11-14 for the text.
        layout(CMD_UNITY_HOST_LOCK_INFO, "", "unityHostInfo.productInfo:u unityHostInfo.hostFirmwareVersion:u unityHostInfo.modelID:s");
        layout(CMD_UNITY_UNITY_GET_KEYCODE, "slot:h", "slot:h pin:k");
        // 2 + 2 + 4 + 4 bytes fill positions 3 to 14.
        layout(CMD_OTA_CREATE_ASSET, "kind:h version:h size:u crc32:u", "error:e");
        layout(CMD_OTA_QUERY_STATUS, "", "crc32:u bitmap:m");
        // mode at 3, then the hash at 4-11.
        layout(CMD_OTA_SET_CURRENT_CLUSTER, "mode:b hash:x8", "error:e");
        layout(CMD_OTA_RESET_ASSET_STORE, "asset:b", "error:e");
        layout(CMD_OTA_WRITE_SLICE, "data:x12", "error:e");
        layout(CMD_OTA_ERROR, "", "error:e");

        // The value of a GetStatus reply depends on the status it reports.
        STATUS_VALUES.put(STATUS_LOCK_STATE, "value:L");
        // In the reply, the status name sits at 3, so a single value field starts at 4.
        STATUS_VALUES.put(STATUS_DOOR_STATE, "value:D");
        // Two 1-byte fields: the lock state at 4 and the door state at 5.
        STATUS_VALUES.put(STATUS_DOOR_LOCK_STATE, "lockState:L doorState:D");
        for (String status : new String[] {STATUS_GIT_HASH, STATUS_ARM_VERSION, STATUS_ZWAVE_VERSION, STATUS_STM32_FIRMWARE}) {
            // These replies carry text from 4 to 14, 11 bytes. A status not listed here falls back
            // to a 4-byte int in expandStatus.
            STATUS_VALUES.put(status, "value:s");
        }
    }

    /**
     * A second call for the same command replaces both of its layouts.
     */
    static void layout(String command, String args, String reply) {
        ARGS.put(command, args);
        REPLIES.put(command, reply);
    }

    /** The values of the String constants whose name starts with prefix, sorted. */
    static List<String> names(String prefix) {
        List<String> names = new ArrayList<>();
        // getFields returns only public fields, and the filter keeps static String fields with the
        // prefix. The sort below makes the codes independent of the order reflection returns them
        // in.
        for (Field field : AugustLockCommConstants.class.getFields()) {
            if (field.getName().startsWith(prefix) && field.getType() == String.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    names.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    public static ByteBuffer prepareCommandBuffer() {
        // A new 18-byte buffer; the builders use absolute puts, so its position stays 0.
        return ByteBuffer.allocateDirect(NUM_BYTES_PER_PACKET);
    }

    public static void validateResult(byte result) throws BluetoothMessagingException {
        if (result != OK) {
            // Codes outside 1-5, including negative ones, get the generic text.
            throw new BluetoothMessagingException("AugustLockProtocol result %d: %s", result,
                    result > 0 && result < RESULTS.length ? RESULTS[result] : "unknown result");
        }
    }

    /**
     * Writes a data-channel packet.
     *
     * @param magic   TYPE_COMMAND, TYPE_RESPONSE or TYPE_ACKNOWLEDGE
     * @param command a CMD_ value
     * @param index   0-255: packet number, slice or sliver index, key slot
     * @param values  one per field of the command's layout for this magic: a Number, a name, or a
     *                byte[] / ByteBuffer for byte fields
     */
    public static byte augLockPacket(ByteBuffer buf, String magic, String command, int index, Object... values) {
        int m = MAGICS.indexOf(magic), c = COMMANDS.indexOf(command);
        // The checks run in order: buffer, then names, then index. The first failure decides the
        // result code.
        if (buf == null || buf.capacity() < NUM_BYTES_PER_PACKET) {
            return BAD_BUFFER;
        } else if (m < 0 || c < 0) {
            return UNKNOWN_NAME;
        } else if (index < 0 || index > 0xFF) {
            return BAD_ARGUMENT;
        }
        // Zeroing all 18 bytes leaves unused field bytes, and bytes 16-17, at 0 in data packets.
        clear(buf);
        buf.put(0, MAGIC_BYTES[m]).put(1, (byte) c).put(2, (byte) index);
        Deque<String> fields = fields(layoutOf(m, command));
        // pos is the next field byte, from 3; v is the next value to take from values.
        int pos = 3, v = 0;
        // Remembers the last status name written so that a "?" can expand to the matching value
        // fields.
        String status = null;
        while (!fields.isEmpty()) {
            String name = fields.removeFirst();
            char type = type(name);
            if (type == '?') {
                // Expansion consumes no value and pushes the status-specific fields onto the front
                // of the queue.
                expandStatus(fields, status);
                continue;
            } else if (v >= values.length) {
                return BAD_ARGUMENT;
            }
            Object value = values[v++];
            int size = size(name, pos);
            // Every field must end by byte 14 because byte 15 is the check. A text field always
            // fits, since size gives it exactly what remains.
            if (pos + size > 15) {
                return BAD_ARGUMENT;
            }
            long number;
            switch (type) {
                case 'p': case 'S': case 'e':
                    // indexOf returns -1 for a name not in the list, or for a non-String value,
                    // which gives UNKNOWN_NAME below.
                    number = names(type).indexOf(value);
                    status = type == 'S' ? (String) value : status;
                    if (number < 0) {
                        return UNKNOWN_NAME;
                    }
                    break;
                case 'L':
                    number = value instanceof String ? LockState.fromString((String) value).ordinal() : ((Number) value).longValue();
                    break;
                case 'D':
                    number = value instanceof String ? DoorState.fromString((String) value).ordinal() : ((Number) value).longValue();
                    break;
                case 'k': case 'm': case 'x': case 's':
                    // Bytes may come as a UTF-8 String, a ByteBuffer or a byte[]. A shorter array
                    // leaves the rest of the field zero from clear; for example, 3 bytes in a
                    // 12-byte field leave 9 zeros.
                    byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8)
                            : value instanceof ByteBuffer ? Data.extractBytes((ByteBuffer) value) : (byte[]) value;
                    if (bytes.length > size) {
                        return BAD_ARGUMENT;
                    }
                    for (int i = 0; i < bytes.length; i++) {
                        buf.put(pos + i, bytes[i]);
                    }
                    pos += size;
                    // The bytes are already written, so putLE is skipped.
                    continue;
                default:
                    // Numbers are not range-checked: putLE keeps only the low bytes, so 300
                    // (0x12C) in a 1-byte field is written as 0x2C.
                    number = ((Number) value).longValue();
            }
            putLE(buf, pos, number, size);
            pos += size;
        }
        return seal(buf);
    }

    /** Writes a security-channel packet; command is a SEC_ value, slot 0-511. */
    public static byte augLockSecurityPacket(ByteBuffer buf, String command, int rand1, int rand2, int slot) {
        // The command's code is its position in the sorted SEC_ list.
        int c = SECURITY.indexOf(command);
        if (buf == null || buf.capacity() < NUM_BYTES_PER_PACKET) {
            return BAD_BUFFER;
        } else if (c < 0) {
            return UNKNOWN_NAME;
        } else if (slot < 0 || slot > MAX_KEY_INDEX_TO_UPDATE_OR_DELETE) {
            return BAD_ARGUMENT;
        }
        clear(buf);
        buf.put(0, (byte) c);
        // rand1 goes to 1-4 and rand2 to 5-8. Bytes 9-14 stay zero from clear.
        putLE(buf, 1, rand1, 4);
        putLE(buf, 5, rand2, 4);
        // The slot sits outside the checked range 0-15, little-endian; for example, slot 300 gives
        // 0x2C at 16 and 0x01 at 17.
        putLE(buf, 16, slot, 2);
        return seal(buf);
    }

    public static byte parseResponsePacket(ByteBuffer in, ByteBuffer out) {
        // Only bytes 0-15 are verified; bytes 16-17 are never read here.
        byte result = check(in);
        if (result != OK) {
            return result;
        }
        // m stays -1 when byte 0 matches no magic. The command byte is read unsigned, 0-255.
        int m = -1, c = in.get(1) & 0xFF;
        for (int i = 0; i < MAGIC_BYTES.length; i++) {
            m = in.get(0) == MAGIC_BYTES[i] ? i : m;
        }
        if (m < 0 || c >= COMMANDS.size()) {
            return BAD_PACKET;
        }
        try {
            String command = COMMANDS.get(c);
            JSONObject payload = new JSONObject();
            // The magic of the incoming packet picks the layout, so a Command packet is decoded
            // with its ARGS layout.
            Deque<String> fields = fields(layoutOf(m, command));
            int pos = 3;
            String status = null;
            while (!fields.isEmpty()) {
                String name = fields.removeFirst();
                char type = type(name);
                if (type == '?') {
                    expandStatus(fields, status);
                    continue;
                }
                int size = size(name, pos);
                Object value = field(in, pos, size, type);
                // field returns null for a name, lock or door code outside its list, which rejects
                // the whole packet.
                if (value == null) {
                    return BAD_PACKET;
                }
                status = type == 'S' ? (String) value : status;
                // The key is the text before the colon; put turns dotted keys into nested objects.
                put(payload, name.substring(0, name.indexOf(':')), value);
                pos += size;
            }
            // The header index is unsigned, 0-255.
            JSONObject header = new JSONObject().put("magic", MAGICS.get(m)).put("command", command).put("index", in.get(2) & 0xFF);
            // Fails with BAD_BUFFER when out cannot hold the JSON plus its NUL.
            return write(out, new JSONObject().put("header", header).put("payload", payload));
        } catch (JSONException e) {
            return BAD_PACKET;
        }
    }

    public static byte parseSecurityResponsePacket(ByteBuffer in, ByteBuffer out) {
        byte result = check(in);
        if (result != OK) {
            return result;
        } else if ((in.get(0) & 0xFF) >= SECURITY.size()) {
            return BAD_PACKET;
        }
        try {
            // The 4-byte values are cast to int, so bytes FF FF FF FF become -1. The slot bytes
            // are not reported.
            return write(out, new JSONObject().put("command", SECURITY.get(in.get(0) & 0xFF))
                    .put("rand1", (int) getLE(in, 1, 4)).put("rand2", (int) getLE(in, 5, 4)));
        } catch (JSONException e) {
            return BAD_PACKET;
        }
    }

    // Data-channel commands

    static byte command(ByteBuffer buf, String command, int index, Object... args) {
        // Every helper below builds a Command-magic packet.
        return augLockPacket(buf, TYPE_COMMAND, command, index, args);
    }

    public static byte augLockCmdNop(ByteBuffer buf) {
        // CMD_NOP has no layout, so this is a header-only packet.
        return command(buf, CMD_NOP, 0);
    }

    public static byte augLockCmdLock(ByteBuffer buf) {
        return command(buf, CMD_LOCK, 0);
    }

    public static byte augLockCmdUnlock(ByteBuffer buf) {
        return command(buf, CMD_UNLOCK, 0);
    }

    public static byte augLockCmdGetStatus(ByteBuffer buf, String status) {
        // The lock's reply to this carries a value whose layout depends on the status name.
        return command(buf, CMD_GET_STATUS, 0, status);
    }

    public static byte augLockCmdGetParameter(ByteBuffer buf, String parameter) {
        return command(buf, CMD_GET_PARAMETER, 0, parameter);
    }

    public static byte augLockCmdSetParameter(ByteBuffer buf, String parameter, int value) {
        return command(buf, CMD_SET_PARAMETER, 0, parameter, value);
    }

    public static byte augLockCmdSetRTC(ByteBuffer buf, long unixTimeSeconds) {
        // Written into an unsigned 4-byte field, so only the low 32 bits of the seconds are kept.
        return command(buf, CMD_SET_RTC, 0, unixTimeSeconds);
    }

    public static byte augLockCmdSetTimeZone(ByteBuffer buf, byte offset, byte dstPlus1Hour, byte dstPlus2Hours, long dstStartSeconds, long dstEndSeconds) {
        // The byte arguments are Numbers, so they take the numeric path for the 1-byte fields.
        return command(buf, CMD_TIME_ZONE, 0, offset, dstPlus1Hour, dstPlus2Hours, dstStartSeconds, dstEndSeconds);
    }

    public static byte augLockCmdGetLog(ByteBuffer buf) {
        return command(buf, CMD_GET_LOG, 0);
    }

    public static byte augLockCmdGetLockEvent(ByteBuffer buf) {
        return command(buf, CMD_GET_LOCKEVENT, 0);
    }

    public static byte augLockFactoryReset(ByteBuffer buf) {
        return command(buf, CMD_FACTORY_RESET, 0);
    }

    public static byte augLockCmdSetKeypadKey(ByteBuffer buf, ByteBuffer pin) {
        // The pin ByteBuffer may not be longer than the key-code field.
        return command(buf, CMD_KEYCODE_SET, 0, pin);
    }

    public static byte augLockCmdCommitKeypad(ByteBuffer buf, ByteBuffer pin, int slot) {
        return command(buf, CMD_KEYCODE_COMMIT, 0, pin, slot);
    }

    public static byte augLockCmdClearKeypadKey(ByteBuffer buf, ByteBuffer pin, int slot) {
        return command(buf, CMD_KEYCODE_CLEAR, 0, pin, slot);
    }

    public static byte augLockCmdClearAllKeypadKeys(ByteBuffer buf) {
        return command(buf, CMD_KEYCODE_CLEAR_ALL, 0);
    }

    public static byte augLockCmdUnlockKey(ByteBuffer buf, ByteBuffer pin) {
        return command(buf, CMD_KEYCODE_UNLOCK, 0, pin);
    }

    public static byte augLockCmdSetKeypadSchedule(ByteBuffer buf, byte slot, int start, int end) {
        // The slot travels only as the header index, masked to be unsigned, so (byte) -1 becomes
        // 255; the layout itself has just start and end.
        return command(buf, CMD_KEYCODE_ACCESS, slot & 0xFF, start, end);
    }

    public static byte augLockCmdCalibrateMag(ByteBuffer buf, byte door, byte lock, byte mode, byte commit, byte reset) {
        // Byte values are not Strings, so the door and lock fields take the numeric path and are
        // written as given.
        return command(buf, CMD_MAGCAL, 0, door, lock, mode, commit, reset);
    }

    public static byte augLockCmdZWave(ByteBuffer buf, byte zWaveCommand) {
        return command(buf, CMD_ZWAVE, 0, zWaveCommand);
    }

    public static byte augLockGetUnityParameters(ByteBuffer buf, ByteBuffer indices, byte count) {
        // count comes first to match the layout order, although it is the last parameter. Indices
        // may hold at most 4 bytes.
        return command(buf, CMD_GET_UNITY, 0, count, indices);
    }

    public static byte augLockSetUnityParameters(ByteBuffer buf, ByteBuffer indices, ByteBuffer values, byte count) {
        return command(buf, CMD_SET_UNITY, 0, count, indices, values);
    }

    public static byte augLockUnityHostFactoryReset(ByteBuffer buf) {
        return command(buf, CMD_UNITY_HOST_FACTORY_RESET, 0);
    }

    public static byte augLockGetUnityHostLockInfo(ByteBuffer buf) {
        return command(buf, CMD_UNITY_HOST_LOCK_INFO, 0);
    }

    public static byte augLockGetUnityKeyCode(ByteBuffer buf, int slot) {
        // Written as an unsigned 2-byte field.
        return command(buf, CMD_UNITY_UNITY_GET_KEYCODE, 0, slot);
    }

    public static byte augLockInitOTACreateAsset(ByteBuffer buf, short kind, short version, int size, int crc32) {
        // The masks pass size and crc32 as their unsigned values; for example, a crc of -1 becomes
        // 4294967295, and the same 4 bytes are written.
        return command(buf, CMD_OTA_CREATE_ASSET, 0, kind, version, size & 0xFFFFFFFFL, crc32 & 0xFFFFFFFFL);
    }

    public static byte augLockInitOTAQueryStatus(ByteBuffer buf) {
        return command(buf, CMD_OTA_QUERY_STATUS, 0);
    }

    public static byte augLockInitOTAResetAssetStore(ByteBuffer buf, byte asset) {
        return command(buf, CMD_OTA_RESET_ASSET_STORE, 0, asset);
    }

    /** @param modifyMode one of the OTA_ASSET_SLICE_OPERATION_ values (0 select, 3 reset) */
    public static byte augLockInitOTASetAndModifyCurrent(ByteBuffer buf, byte sliceIndex, int modifyMode, ByteBuffer expectedHash) {
        // Modes outside the NONE to SET range are refused before any packet is built.
        if (modifyMode < OTA_ASSET_SLICE_OPERATION_NONE || modifyMode > OTA_ASSET_SLICE_OPERATION_SET) {
            return BAD_ARGUMENT;
        }
        // The slice index goes in the header index, masked to be unsigned; the hash may hold at
        // most 8 bytes.
        return command(buf, CMD_OTA_SET_CURRENT_CLUSTER, sliceIndex & 0xFF, modifyMode, expectedHash);
    }

    public static byte augLockOTAWriteSlice(ByteBuffer buf, byte sliverIndex, ByteBuffer sliver) {
        // The sliver index goes in the header index; the sliver may hold at most 12 bytes.
        return command(buf, CMD_OTA_WRITE_SLICE, sliverIndex & 0xFF, sliver);
    }

    public static byte augLockOTAProgram(ByteBuffer buf) {
        // CMD_OTA_PROGRAM has no layout, so this is a header-only packet.
        return command(buf, CMD_OTA_PROGRAM, 0);
    }

    // Security-channel commands

    public static byte augLockCmdSecuritySendMobileKeyWithIndex(ByteBuffer buf, int mRand1, int mRand2, byte slot) {
        // The byte slot is masked to 0-255, so through this method only the first 256 slots can be
        // named.
        return augLockSecurityPacket(buf, SEC_MOBILE_TO_LOCK_KEY_EXCHANGE, mRand1, mRand2, slot & 0xFF);
    }

    public static byte augLockCmdSecurityInitializationCommandWithIndex(ByteBuffer buf, int iRand1, int iRand2, byte slot) {
        return augLockSecurityPacket(buf, SEC_INITIALIZATION_COMMAND, iRand1, iRand2, slot & 0xFF);
    }

    /** Key bytes 8-15, as two little-endian ints. */
    public static byte augLockCmdSecurityWriteUpperHandshakeKeyBytes(ByteBuffer buf, ByteBuffer key) {
        // The key's capacity must be exactly 16, and it is read by absolute index. For example,
        // bytes 8-11 of 01 02 03 04 give rand1 0x04030201.
        return key.capacity() != 16 ? BAD_ARGUMENT
                : augLockSecurityPacket(buf, SEC_WRITE_HK_UPPER_BYTES, (int) getLE(key, 8, 4), (int) getLE(key, 12, 4), 0);
    }

    /** Key bytes 0-7, as two little-endian ints. */
    public static byte augLockCmdSecurityWriteLowerHandshakeKeyBytes(ByteBuffer buf, ByteBuffer key) {
        // The same split for bytes 0-7; the upper and lower packets together carry all 16 bytes.
        return key.capacity() != 16 ? BAD_ARGUMENT
                : augLockSecurityPacket(buf, SEC_WRITE_HK_LOWER_BYTES, (int) getLE(key, 0, 4), (int) getLE(key, 4, 4), 0);
    }

    /** Stores the key written in two halves at slot; rand1 carries its CRC-32 for the lock to check. */
    public static byte augLockCmdSecurityCommitHandshakeKey(ByteBuffer buf, ByteBuffer key, int slot) {
        if (key.capacity() != 16) {
            return BAD_ARGUMENT;
        }
        CRC32 crc = new CRC32();
        crc.update(Data.extractBytes(key));
        // The cast keeps all 32 bits of the CRC. The slot is not masked here;
        // augLockSecurityPacket range-checks it.
        return augLockSecurityPacket(buf, SEC_COMMIT_HK_BYTES, (int) crc.getValue(), 0, slot);
    }

    public static byte augLockCmdSecurityDeleteHandshakeKey(ByteBuffer buf, int slot) {
        // Zero random values at the given slot.
        return augLockSecurityPacket(buf, SEC_HK_BLANK_BYTES, 0, 0, slot);
    }

    public static byte augLockCmdSecurityTerminate(ByteBuffer buf) {
        return augLockSecurityPacket(buf, SEC_TERMINATE_CONNECTION, 0, 0, 0);
    }

    /** The same packet; the caller sends it without encryption. */
    public static byte augLockCmdSecurityTerminateBeforeAuthorized(ByteBuffer buf) {
        return augLockCmdSecurityTerminate(buf);
    }

    // Packet helpers

    static String layoutOf(int magic, String command) {
        // Magic 0 (Command) reads ARGS, and any other magic reads REPLIES. An unknown command
        // yields "" and no fields.
        String layout = (magic == 0 ? ARGS : REPLIES).get(command);
        return layout == null ? "" : layout;
    }

    static Deque<String> fields(String layout) {
        Deque<String> fields = new ArrayDeque<>();
        for (String field : layout.split(" ")) {
            // Splitting "" yields one empty string, which is skipped, so an empty layout gives an
            // empty queue.
            if (!field.isEmpty()) {
                fields.addLast(field);
            }
        }
        return fields;
    }

    static void expandStatus(Deque<String> fields, String status) {
        String layout = STATUS_VALUES.get(status);
        List<String> expansion = new ArrayList<>(fields(layout == null ? "value:i" : layout));
        // Adding the reversed list at the front keeps the original order; for example,
        // "lockState:L doorState:D" puts lockState next, then doorState.
        Collections.reverse(expansion);
        for (String field : expansion) {
            fields.addFirst(field);
        }
    }

    static char type(String field) {
        // The letter right after the colon; "data:x12" gives 'x'.
        return field.charAt(field.indexOf(':') + 1);
    }

    /** Bytes taken by a field starting at pos; 's' takes the rest, up to the check byte. */
    static int size(String field, int pos) {
        String spec = field.substring(field.indexOf(':') + 1);
        switch (spec.charAt(0)) {
            case 'h': return 2;
            case 'i': case 'u': return 4;
            case 'k': return NUM_BYTES_KEY_CODE;
            case 'm': return OtaConstants.SIZE_BITMAP;
            // The digits after 'x' give the size: "x12" is 12 bytes.
            case 'x': return Integer.parseInt(spec.substring(1));
            // Text takes what is left before the check byte; at pos 5 that is 10 bytes.
            case 's': return 15 - pos;
            default: return 1;
        }
    }

    static List<String> names(char type) {
        // Any letter other than p and S maps to ERRORS; it is only called with p, S or e.
        return type == 'p' ? PARAMS : type == 'S' ? STATUSES : ERRORS;
    }

    /**
     * Field types: b signed byte, h unsigned 16 bits, i signed 32 bits, u unsigned 32 bits; p
     * parameter, S status, e error (a name); L lock state, D door state; k key code (7 bytes, one
     * digit a nibble, 0xF after the last); m bitmap (array of 8 bytes); xN N bytes as hex; s text,
     * NUL-padded. Returns null for a code outside its list.
     */
    static Object field(ByteBuffer in, int pos, int size, char type) {
        long number = getLE(in, pos, size);
        switch (type) {
            // Sign-extends a single byte, so 0xFF becomes -1.
            case 'b': return (int) (byte) number;
            case 'i': return (int) number;
            // getLE is unsigned, so this is 0-65535.
            case 'h': return (int) number;
            // Kept as a long so that the full range 0-4294967295 survives.
            case 'u': return number;
            // getLE never returns a negative number here, so only the upper bound needs checking.
            case 'p': case 'S': case 'e': return number < names(type).size() ? names(type).get((int) number) : null;
            case 'L': return number < LockState.values().length ? LockState.values()[(int) number].value : null;
            case 'D': return number < DoorState.values().length ? DoorState.values()[(int) number].value : null;
            case 'k':
                StringBuilder digits = new StringBuilder();
                for (int i = 0; i < 2 * size; i++) {
                    // The high nibble comes first. The first nibble above 9 ends the code, so
                    // bytes 12 34 F0 give "1234".
                    int digit = (in.get(pos + i / 2) >> (i % 2 == 0 ? 4 : 0)) & 0x0F;
                    if (digit > 9) {
                        break;
                    }
                    digits.append(digit);
                }
                return digits.toString();
            case 'm':
                JSONArray bitmap = new JSONArray();
                for (int i = 0; i < size; i++) {
                    // Each byte becomes an unsigned int, 0-255.
                    bitmap.put(in.get(pos + i) & 0xFF);
                }
                return bitmap;
            default:
                byte[] bytes = new byte[size];
                for (int i = 0; i < size; i++) {
                    bytes[i] = in.get(pos + i);
                }
                if (type == 'x') {
                    return Data.bytesToHex(bytes);
                }
                int end = 0;
                // Text ends at the first NUL, so bytes 'A', 'B', 0, 'C' give "AB".
                while (end < size && bytes[end] != 0) {
                    end++;
                }
                return new String(bytes, 0, end, StandardCharsets.UTF_8);
        }
    }

    /** Puts value at a dotted name, making the nested objects on the way. */
    static void put(JSONObject json, String name, Object value) throws JSONException {
        int dot = name.indexOf('.');
        if (dot < 0) {
            json.put(name, value);
        } else {
            String outer = name.substring(0, dot);
            // A dotted prefix creates its object once; later fields with the same prefix add to
            // it. If the prefix already holds a non-object, getJSONObject throws, and the parser
            // turns that into BAD_PACKET.
            if (!json.has(outer)) {
                json.put(outer, new JSONObject());
            }
            put(json.getJSONObject(outer), name.substring(dot + 1), value);
        }
    }

    static byte write(ByteBuffer out, JSONObject json) {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        // One extra byte is needed for the terminating NUL. Absolute puts leave the position of
        // out at 0.
        if (out == null || out.capacity() < bytes.length + 1) {
            return BAD_BUFFER;
        }
        for (int i = 0; i < bytes.length; i++) {
            out.put(i, bytes[i]);
        }
        out.put(bytes.length, (byte) 0);
        return OK;
    }

    static byte check(ByteBuffer in) {
        if (in == null || in.capacity() < 16) {
            return BAD_BUFFER;
        }
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            // Signed bytes are summed, and only the low 8 bits are compared with 0.
            sum += in.get(i);
        }
        return (sum & 0xFF) == 0 ? OK : BAD_CHECK;
    }

    static byte seal(ByteBuffer buf) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += buf.get(i);
        }
        // Byte 15 becomes the negated sum of bytes 0-14, so all 16 add up to 0 mod 256; for
        // example, a sum of 0x13 gives a check of 0xED.
        buf.put(15, (byte) -sum);
        return OK;
    }

    static void clear(ByteBuffer buf) {
        for (int i = 0; i < NUM_BYTES_PER_PACKET; i++) {
            buf.put(i, (byte) 0);
        }
    }

    static void putLE(ByteBuffer buf, int pos, long value, int size) {
        for (int i = 0; i < size; i++) {
            // Little-endian: 0x01020304 with size 4 is written as 04 03 02 01. The cast keeps the
            // low 8 bits of each shift.
            buf.put(pos + i, (byte) (value >> (8 * i)));
        }
    }

    static long getLE(ByteBuffer buf, int pos, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Masking with 0xFFL stops sign extension, so every value read is non-negative.
            value |= (buf.get(pos + i) & 0xFFL) << (8 * i);
        }
        return value;
    }
}
