/*
 * Checks AugustLockProtocol packets end to end between paired AugustEncryption instances. One side
 * builds a packet into the command buffer and encrypts it; receive then decrypts it with the other
 * side's cipher and parses it to JSON for the asserts. The tests cover a command and its key
 * check, GetStatus replies, and OTA status bitmaps and sliver writes.
 */
package com.bradalia.ble2.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AugustLockProtocolTest {

    /** Decrypts a packet as the receiving side does and parses it. */
    static JSONObject receive(AugustEncryption receiver, byte[] packet) throws Exception {
        ByteBuffer in = ByteBuffer.allocateDirect(packet.length).put(receiver.decryptDataPacket(packet));
        ByteBuffer out = ByteBuffer.allocateDirect(512);
        AugustLockProtocol.validateResult(AugustLockProtocol.parseResponsePacket(in, out));
        // The JSON is read from the whole 512-byte buffer, and trim drops the zero bytes after it,
        // since String.trim removes every character up to U+0020.
        byte[] json = new byte[512];
        out.get(json);
        return new JSONObject(new String(json, StandardCharsets.UTF_8).trim());
    }

    @Test
    public void commandIsEncryptedAndReadBackOnlyWithTheSameKey() throws Exception {
        // The phone and lock share one key, and the stranger is given a different one.
        byte[] key = new byte[16];
        key[3] = 7;
        AugustEncryption phone = new AugustEncryption();
        AugustEncryption lock = new AugustEncryption();
        AugustEncryption stranger = new AugustEncryption();
        phone.initCiphers(key);
        lock.initCiphers(key);
        stranger.initCiphers(new byte[16]);

        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockCmdSetParameter(buf, "RELOCK_SEC", 0x001E001E));
        byte[] packet = phone.encryptDataPacket(buf);
        assertEquals(18, packet.length);

        JSONObject command = receive(lock, packet);
        assertEquals("Command", command.getJSONObject("header").getString("magic"));
        assertEquals("SetParameter", command.getJSONObject("header").getString("command"));
        assertEquals("RELOCK_SEC", command.getJSONObject("payload").getString("param"));
        assertEquals(0x001E001E, command.getJSONObject("payload").getInt("value"));

        // The stranger's cipher can't read the packet, and a GetParameter for an unknown name is
        // rejected while it is being built.
        assertThrows(BluetoothMessagingException.class, () -> receive(stranger, packet));
        assertThrows(BluetoothMessagingException.class, () -> AugustLockProtocol.validateResult(
                AugustLockProtocol.augLockCmdGetParameter(AugustLockProtocol.prepareCommandBuffer(), "NO_SUCH_PARAM")));
    }

    @Test
    public void statusReplyCarriesTheValueOfItsStatus() throws Exception {
        AugustEncryption lock = new AugustEncryption();
        AugustEncryption phone = new AugustEncryption();
        lock.initCiphers(new byte[16]);
        phone.initCiphers(new byte[16]);
        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();

        // A two-value DOOR_LOCK_STATE reply comes back as separate lockState and doorState fields,
        // which the enums' fromString must parse.
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "DOOR_LOCK_STATE", "Unlocked", "Ajar"));
        JSONObject both = receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload");
        assertEquals(LockState.Unlocked, LockState.fromString(both.getString("lockState")));
        assertEquals(DoorState.AJAR, DoorState.fromString(both.getString("doorState")));

        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "ARM_VERSION", "1.0.100"));
        assertEquals("1.0.100", receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload").get("value"));
        // The RTC value is compared with an Integer through assertEquals(Object, Object), so the
        // parser must yield an int, not a Long, for it.
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "RTC", 1700000000L));
        assertEquals(1700000000, receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload").get("value"));
    }

    @Test
    public void otaStatusGivesClusterAndMissingSliversAndSliversGoOutWithTheirIndex() throws Exception {
        AugustEncryption lock = new AugustEncryption();
        AugustEncryption phone = new AugustEncryption();
        lock.initCiphers(new byte[16]);
        phone.initCiphers(new byte[16]);
        ByteBuffer buf = AugustLockProtocol.prepareCommandBuffer();

        // The lock answers OTA_QueryStatus with the asset (index 0), then the four slices of its cluster.
        OtaStatusResponse status = new OtaStatusResponse();
        // Index 0 carries the asset and indices 8 to 11 the four slices. Each 8-byte bitmap covers
        // 64 slivers, and a set bit means the sliver was received. Only slice 9 clears bit 1 of
        // its byte 1 (0xFD).
        for (int index : new int[] {0, 8, 9, 10, 11}) {
            byte[] bitmap = new byte[8];
            Arrays.fill(bitmap, (byte) 0xFF);
            bitmap[1] = index == 9 ? (byte) 0xFD : (byte) 0xFF;
            AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "OTA_QueryStatus", index, 0xCAFEF00DL, bitmap));
            status.addResponse(receive(phone, lock.encryptDataPacket(buf)));
        }
        assertTrue(status.isComplete());
        assertEquals(0xCAFEF00DL, status.getAssetCrc());
        // The first slice index, 8, gives the current cluster.
        assertEquals(8, status.getCurrentCluster());
        // Slice 9 is the second slice, so its slivers start at 64, and bit 1 of byte 1 is sliver 9
        // within it (8 + 1), giving 64 + 9.
        assertEquals(Collections.singletonList(64 + 9), status.getMissingSlivers(9));
        assertEquals(Collections.emptyList(), status.getMissingSlivers(10));

        byte[] sliver = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // The index is sent as the byte (byte) 200, which holds -56, yet the lock reads 200, so it
        // is treated as unsigned; the 12 bytes arrive as upper-case hex.
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockOTAWriteSlice(buf, (byte) 200, (ByteBuffer) ByteBuffer.allocateDirect(12).put(sliver)));
        JSONObject write = receive(lock, phone.encryptDataPacket(buf));
        assertEquals(200, write.getJSONObject("header").getInt("index"));
        assertEquals("0102030405060708090A0B0C", write.getJSONObject("payload").getString("data"));
    }
}
