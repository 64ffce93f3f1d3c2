package com.bradalia.ble2.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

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
        byte[] json = new byte[512];
        out.get(json);
        return new JSONObject(new String(json, StandardCharsets.UTF_8).trim());
    }

    @Test
    public void commandIsEncryptedAndReadBackOnlyWithTheSameKey() throws Exception {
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

        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "DOOR_LOCK_STATE", "Unlocked", "Ajar"));
        JSONObject both = receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload");
        assertEquals(LockState.Unlocked, LockState.fromString(both.getString("lockState")));
        assertEquals(DoorState.AJAR, DoorState.fromString(both.getString("doorState")));

        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "ARM_VERSION", "1.0.100"));
        assertEquals("1.0.100", receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload").get("value"));
        AugustLockProtocol.validateResult(AugustLockProtocol.augLockPacket(buf, "Response", "GetStatus", 0, "RTC", 1700000000L));
        assertEquals(1700000000, receive(phone, lock.encryptDataPacket(buf)).getJSONObject("payload").get("value"));
    }
}
