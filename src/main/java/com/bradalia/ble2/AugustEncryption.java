package com.bradalia.ble2;

import androidx.annotation.Nullable;

import com.bradalia.ble2.exceptions.BackendServerException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.util.Data;
import com.bradalia.util.Random;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the security handshake with a peripheral and encrypts / decrypts
 * the packets exchanged over the security and data channels.
 */
public class AugustEncryption {
	public static final Logger logger = LoggerFactory.getLogger(AugustEncryption.class);

	@Retention(RetentionPolicy.SOURCE)
	public @interface InitiateCommIntent{
		String WRONG_OFFLINE_KEY = "wrong_offline_key";
		String MANAGE_OFFLINE_KEY = "manage_offline_key";
		String OTA = "ota";
	}

	/**
	 * A HandshakeType tells {@link com.bradalia.ble2.AugustEncryption#securityHandshake}
	 * which strategy to use when trying to perform a handshake.
	 */
	public enum HandshakeType {
		OnlineOnly,
		OfflineOnly,
		PreferOffline
	}

	/**
	 * Used when no HandshakeSelector has been set with
	 * {@link AugustEncryption#setHandshakeSelector}.
	 */
	public static final HandshakeType DEFAULT_HANDSHAKE_TYPE = HandshakeType.PreferOffline;

	public interface HttpInterface {
		/**
		 * Asks the backend to begin an online handshake.
		 * @param lockId the peripheral's globally unique identifier
		 * @param iRand1 an input random integer
		 * @param iRand2 an input random integer
		 * @param initiateCommIntent the reason for the online handshake, may be null
		 * @return the bytes of the command to send to the peripheral
		 * @throws BackendServerException if the network request fails
		 * @throws InterruptedException if the request was interrupted
		 */
		byte[] beginSecureConnection(String lockId, int iRand1, int iRand2, @InitiateCommIntent @Nullable String initiateCommIntent) throws BackendServerException, InterruptedException;

		/**
		 * Asks the backend to finish an online handshake.
		 * @param lockId the peripheral's globally unique identifier
		 * @param exchangeBytes the peripheral's response to the begin command
		 * @return [lockRand1, lockRand2, socketIndex]
		 * @throws BackendServerException if the network request fails
		 * @throws InterruptedException if the request was interrupted
		 */
		int[] finalizeSecureConnection(String lockId, byte[] exchangeBytes) throws BackendServerException, InterruptedException;
	}

	public interface HandshakeSelector{
		/**
		 * Called right before the Bluetooth connection to the peripheral does its handshake.
		 *
		 * @param lockId the lockId of the peripheral that has connected to us
		 * @return the handshake strategy to use; must not be null
		 */
		HandshakeType getHandshakeStrategy(String lockId) throws InterruptedException;
	}

	public static final int NUM_BYTES_KEY = 16;
	public static final byte[] INITIAL_VECTOR = new byte[16];

	/** Packets shorter than this are rejected by encrypt and decrypt. */
	public static final int MINIMUM_PACKET_SIZE = 16;

	public Cipher securityEncryptCipher;
	public Cipher securityDecryptCipher;
	public Cipher dataEncryptCipher;
	public Cipher dataDecryptCipher;

	public enum PermissionLevel {
		None,
		Admin,
		Normal,
		Mercury
	}

	public PermissionLevel permissionLevel = PermissionLevel.None;

	/**
	 * Derives the permission level from the key slot used for the handshake:
	 * slot 0 is Admin, slot 255 is Mercury, every other slot is Normal.
	 *
	 * @param prefKeySlot the handshake key slot
	 */
	public final void setPermissionLevel(int prefKeySlot) {
		switch (prefKeySlot) {
			case 0:
				permissionLevel = PermissionLevel.Admin;
				break;
			case 255:
				permissionLevel = PermissionLevel.Mercury;
				break;
			default:
				permissionLevel = PermissionLevel.Normal;
		}
		logger.info("The phone is connected with PermissionLevel = {}", permissionLevel);
	}

	public boolean hasCiphers(){
		return securityEncryptCipher != null
			&& securityDecryptCipher != null
			&& dataEncryptCipher != null
			&& dataDecryptCipher != null;
	}

	public static HttpInterface httpInterface;
	public static void setHttpInterface(HttpInterface pHttpInterface){
		httpInterface = pHttpInterface;
	}

	public static HandshakeSelector handshakeSelector;
	public static void setHandshakeSelector(HandshakeSelector pHandshakeSelector) {
		handshakeSelector = pHandshakeSelector;
	}

	/**
	 * @param handshakeKey the handshake key, may be null
	 * @return "null", or a hash code of the hex-encoded key instead of the key itself
	 */
	public static String getLoggableHandshakeKey(byte[] handshakeKey) {
		if (handshakeKey == null) {
			return "null";
		}
		return "hashCode-" + Integer.toString(Data.bytesToHex(handshakeKey).hashCode());
	}

	/**
	 * Authorizes the Bluetooth connection to the peripheral, using an online or an
	 * offline handshake depending on the selected HandshakeType.
	 *
	 * @param connection the connection to the peripheral
	 * @param lockId the peripheral's globally unique identifier
	 */
	public void securityHandshake(AugustBluetoothConnection connection, String lockId) throws BluetoothException, BackendServerException, InterruptedException {
		logger.info("Starting the August Security Handshake to authorize the Bluetooth connection to lockId {}", lockId);
		LockInfo lockInfo = PeripheralInfoCache.getInstance().getLockInfo(lockId);

		HandshakeType handshakeType = DEFAULT_HANDSHAKE_TYPE;

		if (handshakeSelector != null) {
			handshakeType = handshakeSelector.getHandshakeStrategy(lockId);
			logger.debug("Selected handshake type {}", handshakeType);
			if (handshakeType == null) {
				throw new BluetoothMessagingException("AugustEncryption.handshakeSelector returned handshakeType = null. This is not allowed. Please select one of the defined HandshakeTypes");
			}
		}

		switch (handshakeType) {
			case OnlineOnly:
					securityHandshakeOnline(connection, lockId);
				break;
			case OfflineOnly:
				performOfflineHandshake(connection, lockInfo);
				break;
			case PreferOffline:
				if (lockInfo.getHandshakeKey() != null) {
					performOfflineHandshake(connection, lockInfo);
				} else {
					logger.debug("lockInfo.handshakeKey = null, so we'll use an online handshake");
					performOnlineHandshake(connection, lockId, InitiateCommIntent.WRONG_OFFLINE_KEY);
				}
				break;
			default:
				throw new BluetoothMessagingException("Unrecognized handshakeType %s", handshakeType);
		}
	}

	public final void securityHandshakeOnline(AugustBluetoothConnection connection, String lockId) throws InterruptedException, BluetoothException, BackendServerException {
		performOnlineHandshake(connection, lockId, null);
	}

	public final void performOnlineHandshake(AugustBluetoothConnection connection, String lockId, @InitiateCommIntent @Nullable String initiateCommIntent) throws BluetoothException, BackendServerException, InterruptedException {
		logger.info("Attempting handshakeOnline for lockId {}", lockId);
		if (httpInterface == null) {
			throw new IllegalStateException("Can't do an online handshake without an httpInterface.  Maybe you forgot to call setHttpInterface()?");
		}

		// generate a random $mRand1 and $mRand2, which will be mixed with results from the server
		final int mRand1 = Random.secureRandom.nextInt();
		final int mRand2 = Random.secureRandom.nextInt();

		// contact the server and ask it to start a new secure connection
		logger.debug("Starting HTTP request beginSecureConnection");
		JSONObject tmp = connection.enqueueCommandAndWait("HandshakeBegin",
			httpInterface.beginSecureConnection(
				lockId, mRand1, mRand2, initiateCommIntent),
			AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL,
			true,
			new ResponseWatcher.AnyResponse());

		// get the peripheral's response to the command above as a byte array
		byte[] exchangeBytes;
		try{
			String tmpExchangeBytesHex = tmp.getString("hexBytes");
			exchangeBytes = Data.hexToBytes(tmpExchangeBytesHex);
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}


		// send the response to the server and ask it to finish the secure connection.
		// the server sends $lRand1, $lRand2 and the socket index back
		logger.debug("Starting HTTP request finalizeSecureConnection with responseBytes = 0x{}", Data.bytesToHex(exchangeBytes));
		int[] finalizeResponse = httpInterface.finalizeSecureConnection(lockId, exchangeBytes);

		int lRand1 = finalizeResponse[0];
		int lRand2 = finalizeResponse[1];

		byte socketIndex = (byte) finalizeResponse[2];


		// build the session key from the four random integers
		ByteBuffer sessionKey = ByteBuffer.allocate(NUM_BYTES_KEY);
		sessionKey.order(ByteOrder.LITTLE_ENDIAN);
		sessionKey.putInt(mRand1);
		sessionKey.putInt(mRand2);
		sessionKey.putInt(lRand1);
		sessionKey.putInt(lRand2);

		// reinitialize the ciphers with the session key
		initCiphers(sessionKey.array());

		int iRand1 = Random.secureRandom.nextInt();
		int iRand2 = Random.secureRandom.nextInt();

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		AugustLockProtocol.validateResult(
				AugustLockProtocol.augLockCmdSecurityInitializationCommandWithIndex(
						commandBuffer, iRand1, iRand2, socketIndex));

		JSONObject response = connection.enqueueCommandAndWait(
				"HandshakeConfirm",
				this.encryptSecurityPacket(commandBuffer),
				AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL, true, new ResponseWatcher.AnyResponse());

		// validate that the iRand1 and iRand2 are the same in the response
		try{
			int responseRand1 = response.getInt("rand1");
			int responseRand2 = response.getInt("rand2");
			if (responseRand1 != iRand1 || responseRand2 != iRand2){
				throw new BluetoothMessagingException("iRands from response (%d, %d) don't match iRands from command (%d,%d).",
						responseRand1, responseRand2, iRand1, iRand2);
			}
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		// reinitialize the ciphers with the session key once more
		initCiphers(sessionKey.array());

		permissionLevel = PermissionLevel.Admin;
	}

	/**
	 * Performs an offline handshake with the handshake key stored in the given LockInfo.
	 * If the peripheral rejects the key, the key is deleted from the cache.
	 *
	 * @param connection the connection to the peripheral
	 * @param lockInfo the LockInfo for the lockId passed to securityHandshake
	 */
	public final void performOfflineHandshake(AugustBluetoothConnection connection, LockInfo lockInfo) throws BluetoothException, InterruptedException {
		if (lockInfo == null) {
			throw new IllegalArgumentException("lockInfo is null inside handshakeOffline");
		}

		byte[] handshakeKey = lockInfo.getHandshakeKey();
		int handshakeKeyIndex = lockInfo.getHandshakeKeyIndex();

		if (handshakeKey == null) {
			throw new IllegalArgumentException("handshakeKey is null inside handshakeOffline");
		}

		if (handshakeKey.length != NUM_BYTES_KEY) {
			throw new IllegalArgumentException(String.format(
					"handshakeKey is only %d bytes. It should be %d bytes", handshakeKey.length, NUM_BYTES_KEY));
		}

		if (handshakeKeyIndex < 0 || handshakeKeyIndex > 255){
			throw new IllegalArgumentException(String.format(
					"Can't perform a handshake with key at slot %d. Our handshake protocol only supports handshake keys in the range 0-%d",
					handshakeKeyIndex, 0xff));
		}
		logger.info("Attempting handshakeOffline with handshake key {} at index {}",
				getLoggableHandshakeKey(handshakeKey), handshakeKeyIndex);
		logger.debug("Generating offline handshake command");

		// generate a random $mRand1 and $mRand2, which will be mixed with the peripheral's randoms
		int mRand1 = Random.secureRandom.nextInt();
		int mRand2 = Random.secureRandom.nextInt();

		ByteBuffer commandPacket = AugustLockProtocol.prepareCommandBuffer();
		byte commandIndex = (byte) handshakeKeyIndex;
		AugustLockProtocol.validateResult(
				AugustLockProtocol.augLockCmdSecuritySendMobileKeyWithIndex(
						commandPacket, mRand1, mRand2, commandIndex));

		logger.debug("Generated the handshake packet successfully. Now encrypting it and sending it to the peripheral");
		initCiphers(handshakeKey);
		byte[] encryptedCommand = this.encryptSecurityPacket(commandPacket);

		JSONObject handshakeKeyResponse;
		try{
			handshakeKeyResponse = connection.enqueueCommandAndWait(
					"HandshakeBegin",
					encryptedCommand,
					AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL,
					false,
					new ResponseWatcher.AnyResponse());
		} catch (BluetoothMessagingException e) {
			logger.warn("Exception during Authorization usually means " +
					"that the handshake key {} at slot {} is bad.  " +
					"Deleting it so that we won't repeat this error",
					getLoggableHandshakeKey(handshakeKey), handshakeKeyIndex);
			lockInfo.setHandshakeKey(null,handshakeKeyIndex);
			PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo);

			throw e;
		}

		int lRand1;
		int lRand2;
		try{
			lRand1 = handshakeKeyResponse.getInt("rand1");
			lRand2 = handshakeKeyResponse.getInt("rand2");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		logger.info("Creating session key");
		ByteBuffer sessionKey = ByteBuffer.allocate(NUM_BYTES_KEY);
		sessionKey.order(ByteOrder.LITTLE_ENDIAN);
		sessionKey.putInt(mRand1);
		sessionKey.putInt(mRand2);
		sessionKey.putInt(lRand1);
		sessionKey.putInt(lRand2);

		// reinitialize the ciphers with the session key
		initCiphers(sessionKey.array());
		logger.info("Sending initialization command to the peripheral");

		int iRand1 = Random.secureRandom.nextInt();
		int iRand2 = Random.secureRandom.nextInt();
		ByteBuffer initCommand = AugustLockProtocol.prepareCommandBuffer();
		AugustLockProtocol.validateResult(
				AugustLockProtocol.augLockCmdSecurityInitializationCommandWithIndex(
						initCommand, iRand1, iRand2, commandIndex));

		JSONObject initResponse = connection.enqueueCommandAndWait(
				"HandshakeConfirm",
				this.encryptSecurityPacket(initCommand),
				AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL,
				false,
				new ResponseWatcher.AnyResponse());

		logger.info("Validating the response to initialization command");
		// validate that the iRand1 and iRand2 are the same in the response
		try{
			int responseRand1;
			responseRand1 = initResponse.getInt("rand1");
			int responseRand2 = initResponse.getInt("rand2");
			if (responseRand1 != iRand1 || responseRand2 != iRand2) {
				throw new BluetoothMessagingException("iRands from response (%d, %d) " +
						"don't match iRands from command (%d, %d).", responseRand1, responseRand2, iRand1, iRand2);
			}
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		logger.info("August Security handshake was successful.  Reinitializing the ciphers.");
		initCiphers(sessionKey.array());

		setPermissionLevel(handshakeKeyIndex);
	}

	/**
	 * Initializes the security and data ciphers (AES/CBC/NoPadding) with the given
	 * key and an all-zero IV.
	 *
	 * @param keyBytes the binary value of the encryption key
	 */
	public final void initCiphers(byte[] keyBytes) {
		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivParams=new IvParameterSpec(INITIAL_VECTOR);

			this.securityEncryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
			this.securityEncryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

			this.securityDecryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
			this.securityDecryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);

			this.dataEncryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
			this.dataEncryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

			this.dataDecryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
			this.dataDecryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
		} catch (Exception e) {
			throw new SecurityException("initCiphers failed");
		}
	}


	public byte[] encryptSecurityPacket(ByteBuffer byteBuffer) throws BluetoothMessagingException {
		byte[] inputBytes = Data.extractBytes(byteBuffer);
		return encrypt(securityEncryptCipher, inputBytes);
	}

	public byte[] encryptSecurityPacket(byte[] inputBytes) throws BluetoothMessagingException {
		return encrypt(securityEncryptCipher, inputBytes);
	}

	public byte[] decryptSecurityPacket(byte[] encryptedBytes) throws BluetoothMessagingException {
		return decrypt(securityDecryptCipher, encryptedBytes);
	}

	public byte[] encryptDataPacket(ByteBuffer byteBuffer) throws BluetoothMessagingException {
		byte[] inputBytes = Data.extractBytes(byteBuffer);
		return encrypt(dataEncryptCipher, inputBytes);
	}

	public byte[] encryptDataPacket(byte[] inputBytes) throws BluetoothMessagingException {
		return encrypt(dataEncryptCipher, inputBytes);
	}

	public byte[] decryptDataPacket(byte[] encryptedBytes) throws BluetoothMessagingException {
		return decrypt(dataDecryptCipher, encryptedBytes);
	}

	public PermissionLevel getPermissionLevel() {
		return permissionLevel;
	}

	public static byte[] encrypt(Cipher encryptCipher, byte[] inputBytes) throws BluetoothMessagingException {
		if (inputBytes==null) {
			throw new IllegalArgumentException("inputBytes cannot be null inside encrypt");
		} else if (inputBytes.length < MINIMUM_PACKET_SIZE) {
			throw new BluetoothMessagingException("Packet size = %d bytes is not allowed. " +
					"All packets must be at least %d bytes", inputBytes.length, MINIMUM_PACKET_SIZE);
		}

		byte[] outputBytes = new byte[inputBytes.length];

		try {
			encryptCipher.update(inputBytes, 0, 16, outputBytes, 0);
		} catch (ShortBufferException e) {
			throw new BluetoothMessagingException("ShortBufferException thrown by cipher.update");
		}
		// bytes 16 and 17 are passed through unencrypted
		if (inputBytes.length >= 18) {
			outputBytes[16] = inputBytes[16];
			outputBytes[17] = inputBytes[17];
		}
		logger.debug("Bytes after encryption: " + Data.bytesToHex(outputBytes));
		return outputBytes;
	}

	public static byte[] decrypt(Cipher decryptCipher, byte[] encryptedBytes) throws BluetoothMessagingException {
		logger.debug("Bytes before decryption: " + Data.bytesToHex(encryptedBytes));
		if (encryptedBytes == null) {
			throw new IllegalArgumentException("encryptedBytes cannot be null inside decrypt");
		} else if (encryptedBytes.length < MINIMUM_PACKET_SIZE) {
			throw new BluetoothMessagingException("Packet size = %d bytes is not allowed. " +
					"All packets must be at least %d bytes", encryptedBytes.length, MINIMUM_PACKET_SIZE);
		}

		byte[] outputBytes = new byte[encryptedBytes.length];

		try {
			decryptCipher.update(encryptedBytes, 0, 16, outputBytes, 0);
		} catch (ShortBufferException e) {
			throw new BluetoothMessagingException("ShortBufferException thrown by cipher.update");
		}

		// bytes 16 and 17 are passed through undecrypted
		if (encryptedBytes.length >= 18) {
			outputBytes[16] = encryptedBytes[16];
			outputBytes[17] = encryptedBytes[17];
		}
		return outputBytes;
	}

}
