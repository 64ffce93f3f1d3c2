/*
 * Drives one lock over a Bluetooth connection. Each send method builds a command with
 * AugustLockProtocol, checks the build result, and queues it on the shared
 * AugustBluetoothConnection. Some methods return at once with a PendingCommand or report through a
 * callback; the AndWait variants block until a matching response arrives or the wait fails. The
 * constructor registers the agent as a connection listener, so status packets and connection state
 * changes arrive in onReceivedPacket and onConnectionStateChanged. Those methods update the cached
 * lock and door state and post notifications to registered listeners on the main thread. lockType
 * decides keypad slot handling and the longer response timeout used for module locks.
 */
package com.bradalia.ble2;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.exceptions.BluetoothTimeoutException;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.ble2.proto.OtaStatusResponse;
import com.bradalia.ble2.proto.UnityParameterIndex;
import com.bradalia.proto.JovianOtaProtocol;
import com.bradalia.util.ThreadUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AugustBluetoothAgent implements AugustBluetoothConnection.Listener, AugustBluetoothManager.GenericBluetoothConnection {
	public static final Logger logger = LoggerFactory.getLogger(AugustBluetoothAgent.class);

	/**
	 * Most recent lock state known to the agent; null until a status packet arrives or a lock
	 * action is sent. It is written by onReceivedPacket, sendLockAction and its result callback,
	 * and updateLockState.
	 */
	public LockState lockState;
	/**
	 * Most recent door state; null until a DOOR_STATE or DOOR_LOCK_STATE status packet has been
	 * parsed in onReceivedPacket.
	 */
	public DoorState doorState;
	/**
	 * Backed by an IdentityHashMap, so membership is by reference: two distinct listener objects
	 * that are equal by equals() are both kept, while adding the same instance twice stores it
	 * once.
	 */
	public Set<Listener> listeners = Collections.newSetFromMap(new IdentityHashMap<Listener, Boolean>());
	public LockInfo lockInfo;
	public AugustBluetoothConnection bluetoothConnection;
	/**
	 * Consulted by most send methods: module locks get
	 * PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS as their timeout, and sendClearKeyCode
	 * keeps the caller's slot only for them.
	 */
	public LockInfo.LockType lockType;

	/**
	 * Source retention means these int constants exist only for compile-time annotation checks;
	 * callers pass the plain int values to sendZWaveCommand, which narrows them to a byte.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ZWaveCommand {
		int DISABLE = 0;
		int ENABLE = 1;
		int LEARN_MODE = 3;
		int HARD_RESET = 5;
		int ZWAVE_STATUS_QUERY = 9;
	}

	/**
	 * Also source-retained; the two values are plain int constants with no runtime annotation
	 * behind them.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PinAccessTypes {
		int ALWAYS = 0x80;
		int TEMPORARY = 0x81;
	}

	/**
	 * Registering the agent with the connection is what routes incoming packets and connection
	 * state changes into this object; without it, the cached states and listener notifications
	 * would never update.
	 */
	public AugustBluetoothAgent(LockInfo lockInfo, AugustBluetoothConnection connection, LockInfo.LockType lockType) {
		this.lockInfo = lockInfo;
		bluetoothConnection = connection;
		this.lockType = lockType;

		bluetoothConnection.addListener(this);
	}

	/**
	 * Synchronized with onReceivedPacket and onConnectionStateChanged, so the set is never
	 * modified while those methods iterate it.
	 */
	public synchronized void addListener(Listener listener) {
		listeners.add(listener);
	}

	public AugustBluetoothConnection connection() {
		return bluetoothConnection;
	}

	/**
	 * Takes two blocking round trips. It reads "HOMEKIT_PAIRING_STATE" and only when that value is
	 * exactly 0 writes 0 to "HOMEKIT_ADVT_ENABLED"; any other value leaves the lock unchanged.
	 * Either call may throw if the lock's reply does not echo the request.
	 */
	public void disableHomeKitAdvertisingAndWait() throws BluetoothException, InterruptedException {
		if (sendGetParameterAndWait("HOMEKIT_PAIRING_STATE") == 0) {
			sendSetParameterAndWait("HOMEKIT_ADVT_ENABLED", 0);
		}
	}

	public LockInfo getLockInfo() {
		return lockInfo;
	}

	public DoorState getRecentDoorState() {
		return doorState;
	}

	public LockState getRecentLockState() {
		return lockState;
	}

	/**
	 * Only the Disabled state produces notifications; every other transition is ignored.
	 */
	@Override
	public synchronized void onConnectionStateChanged(AugustBluetoothConnection.State previousState, AugustBluetoothConnection.State newState) {
		switch (newState) {
			case Disabled:
				logger.info("AugustBluetoothAgent for lock {} is now disabled.", lockInfo.getLockId());
				// Each listener is notified through a separate runnable posted to the main thread.
				// A listener removed after this loop may still be called once by a runnable that
				// is already queued.
				for (final Listener listener : listeners) {
					ThreadUtil.runLaterOnMainThread(new Runnable() {
						@Override
						public void run() {
							listener.onDisconnected(AugustBluetoothAgent.this);
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles packets pushed by the connection. Only the "GetStatus" command is examined, and only
	 * the DOOR_LOCK_STATE, LOCK_STATE and DOOR_STATE statuses change state; other statuses fall
	 * through the switch untouched.
	 */
	@Override
	public synchronized void onReceivedPacket(JSONObject packet) {
		try {
			JSONObject header = packet.getJSONObject("header");
			String command = header.getString("command");
			if ("GetStatus".equals(command)) {
				JSONObject payload = packet.getJSONObject("payload");
				String status = payload.getString("status");
				switch (status) {
					case "DOOR_LOCK_STATE":
						// Both strings are read before either field is assigned. A packet missing
						// either key throws here and changes neither field.
						final String lockStateString = payload.getString("lockState");
						final String doorStateString = payload.getString("doorState");

						lockState = LockState.fromString(lockStateString);
						doorState = DoorState.fromString(doorStateString);

						logger.info("The DoorState and LockState has changed to {}|{}.  Informing Listeners.",
									doorState, lockState);
						// Copies are taken because the runnables run later on the main thread. A
						// newer packet may overwrite the fields first, and each queued
						// notification must still report the values of the packet that produced
						// it.
						final LockState reportedLockState = lockState;
						final DoorState reportedDoorState = doorState;
						for (final Listener listener : listeners) {
							ThreadUtil.runLaterOnMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onDoorAndLockStateChanged(reportedDoorState, reportedLockState);
								}
							});
						}
						break;
					case "LOCK_STATE":
						// The single-value statuses carry their state under "value", unlike
						// DOOR_LOCK_STATE, which uses separate "lockState" and "doorState" keys.
						lockState = LockState.fromString(payload.getString("value"));

						logger.info("The LockState has changed to {}.  Informing Listeners.", lockState);
						final LockState changedLockState = lockState;
						for (final Listener listener : listeners) {
							ThreadUtil.runLaterOnMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onLockStateChanged(changedLockState);
								}
							});
						}
						break;
					case "DOOR_STATE":
						doorState = DoorState.fromString(payload.getString("value"));
						logger.info("The door state has changed to {}. Informing listeners", doorState);
						final DoorState changedDoorState = doorState;
						for (final Listener listener : listeners) {
							ThreadUtil.runLaterOnMainThread(new Runnable() {
								@Override
								public void run() {
									listener.onDoorStateChanged(changedDoorState);
								}
							});
						}
						break;
				}

			}

		} catch (Exception e) {
			// Unparseable packets are ignored
		}
	}

	/**
	 * Synchronized for the same reason as addListener. Removal does not cancel runnables already
	 * posted for this listener.
	 */
	public synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Fire-and-forget with the caller's callback. Module locks get the longer module timeout;
	 * other locks keep PendingCommand's default.
	 */
	public PendingCommand sendClearAllKeyCodes(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdClearAllKeypadKeys(commandBuffer);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("KeyCode_ClearAll", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * Sends a clear request for one keycode. The keycode is packed into the seven-byte field by
	 * encodeKeycode, which throws IllegalArgumentException for a null code or a code outside 4–6
	 * digits before anything is queued.
	 */
	public PendingCommand sendClearKeyCode(String keycode, int slot, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		int slotToSend = slot;

		if(!lockType.isModule()) {
			// Only module locks use the given slot; others always use slot 0
			slotToSend = 0;
		}

		// A direct buffer sized to the seven bytes encodeKeycode always returns, so the put cannot
		// overflow.
		ByteBuffer pinAndLengthField = ByteBuffer.allocateDirect(7);
		pinAndLengthField.put(encodeKeycode(keycode));

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdClearKeypadKey(commandBuffer, pinAndLengthField, slotToSend);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("KeyCode_Clear", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * Blocks until the lock answers on the security channel. Index 0 is always refused, and only
	 * 1–511 reach the lock.
	 */
	public void sendDeleteHandshakeKeyAndWait(int index) throws BluetoothException, InterruptedException {
		if (index == 0) {
			throw new IllegalArgumentException("Deleting handshake key at index 0 is not allowed. Without this key, there is a risk that nobody would be able to connect to the lock");
		} else if (index < 0 || index > 511) {
			throw new IllegalArgumentException(String.format("Handshake key index %d is outside of the permissible range [0,%d]", index, 511));
		}
		logger.info("Deleting handshake key at index {}", index);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();

		byte result = AugustLockProtocol.augLockCmdSecurityDeleteHandshakeKey(commandBuffer, index);
		AugustLockProtocol.validateResult(result);
		// AnyResponse accepts whatever reply comes next, so the reply's "command" field is checked
		// below. A reply other than SEC_RESPONSE_HK_BLANK_BYTES becomes a
		// BluetoothMessagingException.
		JSONObject deleteHandshakeKeyResponse =
				bluetoothConnection.enqueueCommandAndWait("SEC_HK_BLANK_BYTES", commandBuffer, AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL, false, new ResponseWatcher.AnyResponse());

		String command = null;
		try {
			command = deleteHandshakeKeyResponse.getString("command");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		if (!command.equals("SEC_RESPONSE_HK_BLANK_BYTES")) {
			throw new BluetoothMessagingException("Got response %s to command SEC_HK_BLANK_BYTES", command);
		}
	}

	/**
	 * The AnyResponse watcher completes on the first reply, and the caller's callback receives it
	 * through the connection. The method itself returns as soon as the command is queued.
	 */
	public void sendFactoryReset(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		logger.info("Sending factory reset");
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockFactoryReset(commandBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.AnyResponse responseCallback = new ResponseWatcher.AnyResponse();
		bluetoothConnection.enqueueCommand("FactoryReset", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, responseCallback, callback);
	}

	/**
	 * Reads "RELOCK_SEC" and adds two derived fields to the response payload before passing it on.
	 * For example, value 0x0000001E gives secondsAfterUnlock 30 and instantEnabled true when the
	 * lock type supports door state. Value 0x001E001E gives 30 and false, and value 0 gives 0 and
	 * false.
	 */
	public PendingCommand sendGetAutoLockDuration(final AugustBluetoothConnection.ResponseCallback callback2) throws BluetoothException {
		return sendGetParameter("RELOCK_SEC", new AugustBluetoothConnection.ResponseCallback() {
			@Override
			public void onResponse(JSONObject response, BluetoothException e) {
				// A null response means the request failed. It is forwarded unchanged with its
				// exception, and the payload is not touched.
				if (response != null) {
					try {
						JSONObject payload = response.getJSONObject("payload");
						int value = payload.getInt("value");

						int lockDelay = 0;
						boolean doInstaLock = false;
						if (value == 0) {
							lockDelay = 0;
							doInstaLock = false;
						} else {
							// Instant lock is reported only when the upper 16 bits are zero and
							// the lock type supports door state. This mirrors
							// sendSetAutoLockDuration, which writes zero in the upper half when
							// instant lock is requested.
							doInstaLock = getLockType(AugustBluetoothAgent.this).supportsDoorState() && ((value & 0xFFFF0000) == 0);
							lockDelay = value & 0x0000FFFF;
						}

						logger.info("Got Autolock Settings: delay = {}, instantAutoLock = {}", lockDelay, doInstaLock);
						payload.put("secondsAfterUnlock", lockDelay);
						payload.put("instantEnabled", doInstaLock);

						callback2.onResponse(response, e);
					} catch (JSONException jsonException) {
						// A malformed payload is reported to the caller as a messaging error with
						// a null response rather than thrown, because this code runs inside the
						// connection's callback.
						callback2.onResponse(null, new BluetoothMessagingException("JSONException when parsing Auto-Lock response", jsonException));
					}
				} else {
					callback2.onResponse(response, e);
				}
			}
		});
	}

	/**
	 * The StatusResponse watcher matches the reply by status name. The resulting state update
	 * still arrives separately through onReceivedPacket, which refreshes the cached fields and
	 * notifies listeners.
	 */
	public void sendGetDoorAndLockState(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		final String stateString = "DOOR_LOCK_STATE";
		logger.info("Getting Status {}", stateString);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdGetStatus(commandBuffer, stateString);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.StatusResponse responseWatcher = new ResponseWatcher.StatusResponse(stateString);
		PendingCommand pendingCommand = new PendingCommand(stateString, commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, responseWatcher, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}

		bluetoothConnection.enqueueCommand(pendingCommand, true);
	}

	/**
	 * Same flow as sendGetDoorAndLockState, but asks only for DOOR_STATE, so listeners get
	 * onDoorStateChanged instead of the combined callback.
	 */
	public void sendGetDoorState(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		final String stateString = "DOOR_STATE";
		logger.info("Getting Status {}", stateString);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdGetStatus(commandBuffer, stateString);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.StatusResponse responseWatcher = new ResponseWatcher.StatusResponse(stateString);
		PendingCommand pendingCommand = new PendingCommand(stateString, commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, responseWatcher, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, true);
	}

	@Deprecated
	public JSONObject sendGetLockEventAndWait() throws BluetoothException, InterruptedException {
		LockEventPacketListener lockEventPacketListener = new LockEventPacketListener();
		bluetoothConnection.addListener(lockEventPacketListener);

		JSONObject response;
		try {
			ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
			byte result = AugustLockProtocol.augLockCmdGetLockEvent(commandBuffer);
			AugustLockProtocol.validateResult(result);

			// A null watcher is passed; the result is collected by the lock-event listener, which
			// waits up to three seconds.
			bluetoothConnection.enqueueCommand("GetLockEvent", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, null);
			response = lockEventPacketListener.waitForResponses(3000L); // 3 seconds
		} finally {
			bluetoothConnection.removeListener(lockEventPacketListener);
		}

		// Packets without "LockEventPacket0" are rejected as incomplete rather than returned to
		// the caller.
		if (response.optJSONObject("LockEventPacket0") == null) {
			throw new BluetoothMessagingException("GetLockEvent did not return a LockEventPacket0.  This incomplete LockEvent data should not be uploaded");
		}

		return response;
	}

	public void sendGetLockState(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		final String stateString = "LOCK_STATE";
		logger.info("Getting Status {}", stateString);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockCmdGetStatus(commandBuffer, stateString);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(stateString);
		// Unlike the door and combined queries, this command is queued under the name "GetStatus"
		// rather than its status string.
		PendingCommand pendingCommand = new PendingCommand("GetStatus", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, statusResponse, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, true);
	}

	public JSONObject sendGetLogAndWait() throws BluetoothException, InterruptedException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdGetLog(commandBuffer);
		AugustLockProtocol.validateResult(result);

		// OneResponse waits for a reply whose command is "GetLog"; the whole reply object is
		// returned unparsed.
		ResponseWatcher.OneResponse responseCallback = new ResponseWatcher.OneResponse("GetLog");

		return bluetoothConnection.enqueueCommandAndWait("GetLog", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, responseCallback);
	}

	/**
	 * Non-blocking counterpart of sendGetParameterAndWait. The response is handed to the callback
	 * as is, with no check that the echoed parameter name matches.
	 */
	public PendingCommand sendGetParameter(String parameterToGet, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		logger.info("Getting parameter {}", parameterToGet);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockCmdGetParameter(commandBuffer, parameterToGet);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("GetParameter", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	public int sendGetParameterAndWait(String parameterToGet) throws BluetoothException, InterruptedException {
		logger.info("Getting parameter {}", parameterToGet);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockCmdGetParameter(commandBuffer, parameterToGet);
		AugustLockProtocol.validateResult(result);

		// Wait for response by adding a pending operation and waiting for it to complete
		JSONObject getParameterResponse = bluetoothConnection.enqueueCommandAndWait("GetParameter", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false);
		try {
			String paramString = getParameterResponse.getJSONObject("payload").getString("param");
			if (!parameterToGet.equals(paramString)) {
				throw new BluetoothMessagingException("Got response for param = '%s' in response to command to get param '%s'", paramString, parameterToGet);
			}
			return getParameterResponse.getJSONObject("payload").getInt("value");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * Non-blocking; the StatusResponse watcher picks the reply for statusToGet, and it is
	 * delivered to the callback unparsed. No module timeout is applied here.
	 */
	public PendingCommand sendGetStatus(String statusToGet, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		logger.info("Getting status {}", statusToGet);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockCmdGetStatus(commandBuffer, statusToGet);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(statusToGet);
		PendingCommand pendingCommand = new PendingCommand("GetStatus", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, statusResponse, callback);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * Returns the payload's "value" as a raw Object, so the caller must cast it to whatever type
	 * that status carries. A reply naming a different status is rejected.
	 */
	public Object sendGetStatusAndWait(String statusToGet) throws BluetoothException, InterruptedException {
		logger.info("Getting status {}", statusToGet);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockCmdGetStatus(commandBuffer, statusToGet);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(statusToGet);
		JSONObject status = bluetoothConnection.enqueueCommandAndWait("GetStatus", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, statusResponse);

		try {
			String statusString = status.getJSONObject("payload").getString("status");
			if (!statusToGet.equals(statusString)) {
				throw new BluetoothMessagingException("Got response for status = '%s' in response to command to get status '%s'", statusString, statusToGet);
			}
			return status.getJSONObject("payload").get("value");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * Always uses the module timeout regardless of lockType.
	 */
	public PendingCommand sendGetUnityHostLockInfo(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockGetUnityHostLockInfo(commandBuffer);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("UnityHostLockInfo", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * Blocks for the "UnityHostLockInfo" reply and returns only its payload's nested
	 * "unityHostInfo" object. A reply without that object becomes a BluetoothMessagingException.
	 */
	public JSONObject sendGetUnityHostLockInfoAndWait() throws BluetoothException, InterruptedException {
		final String stateString = "UnityHostLockInfo";
		logger.info("Getting status {}", stateString);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockGetUnityHostLockInfo(commandBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.OneResponse unityHostInfoResponse = new ResponseWatcher.OneResponse(stateString);
		JSONObject status = bluetoothConnection.enqueueCommandAndWait(stateString, commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, unityHostInfoResponse);

		try {
			return status.getJSONObject("payload").getJSONObject("unityHostInfo");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * The index range on the annotation is checked only by lint; the value is handed to
	 * AugustLockProtocol unchanged.
	 */
	public PendingCommand sendGetUnityKeyCode(@IntRange(from = 1, to = 0xFFFF) int index, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		final String stateString = "UnityGetKeyCode";
		logger.info("Getting status {}", stateString);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final byte result = AugustLockProtocol.augLockGetUnityKeyCode(commandBuffer, index);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.OneResponse unityKeyCodeResponse = new ResponseWatcher.OneResponse(stateString);

		PendingCommand pendingCommand = new PendingCommand(stateString, commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, unityKeyCodeResponse, callback);
		pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * One byte per parameter key is written in the set's iteration order. The count is narrowed to
	 * a byte, and the size limit of 1–4 is enforced only by lint.
	 */
	public PendingCommand sendGetUnityParams(@Size(min = 1, max = 4)Set<UnityParameterIndex> indices, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indices.size());
		for(UnityParameterIndex index : indices) {
			indexBuffer.put(index.getLockCommKey());
		}
		final byte result = AugustLockProtocol.augLockGetUnityParameters(commandBuffer, indexBuffer, (byte)indices.size());
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("GetUnity", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	public PendingCommand sendGetZWaveEnabled(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		return sendGetParameter("ZWAVE_ENABLED", callback);
	}

	/**
	 * True only when the parameter equals exactly 1. Zero or any other value yields false.
	 */
	public boolean sendGetZWaveEnabledAndWait() throws BluetoothException, InterruptedException {
		int parameterValue = sendGetParameterAndWait("ZWAVE_ENABLED");
		return parameterValue == 1;
	}

	/**
	 * The payload is the single byte of the command itself. The null check must come first,
	 * because getByteValue would otherwise throw a NullPointerException.
	 */
	public JSONObject sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands otaCommand) throws BluetoothException, InterruptedException, IllegalArgumentException {
		if (otaCommand == null) {
			throw new IllegalArgumentException("Command cannot be null");
		}
		return sendJupiterOtaCommandAndWait(otaCommand, ByteBuffer.wrap(new byte[]{otaCommand.getByteValue()}));
	}

	/**
	 * Data chunks go on the OTA data channel and wait for any reply. The buffer is passed through
	 * untouched, so its position and limit decide what is sent.
	 */
	public JSONObject sendJupiterOtaDataAndWait(ByteBuffer data) throws BluetoothException, InterruptedException {
		ResponseWatcher.AnyResponse responseWatcher = new ResponseWatcher.AnyResponse();
		return bluetoothConnection.enqueueCommandAndWait(
				JovianOtaProtocol.CMD_OTA_SEND_DATA, data,
				AugustBluetoothConnection.TransmitChannel.JUPITER_OTA_DATA_CHANNEL,
				false, responseWatcher);
	}

	/**
	 * Fire-and-forget: the NoResponse watcher and null callback mean the method returns as soon as
	 * the single FINISH byte is queued.
	 */
	public void sendJupiterOtaFinish() throws BluetoothException {
		ResponseWatcher.NoResponse responseHandler = new ResponseWatcher.NoResponse();
		byte[] payload = new byte[] { JovianOtaProtocol.Commands.FINISH.getByteValue()};
		bluetoothConnection.enqueueCommand(
				JovianOtaProtocol.Commands.FINISH.toString(),
				ByteBuffer.wrap(payload),
				AugustBluetoothConnection.TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL,
				false, responseHandler, null);
	}

	/**
	 * Sets lockState to Locking or Unlocking before sending, so getRecentLockState shows the
	 * action in progress. A null lockAction makes the enum switch throw NullPointerException, and
	 * any value other than LOCK or UNLOCK throws before anything is queued.
	 */
	public void sendLockAction(LockAction lockAction, final LockActionResult.ResultCallback resultCallback) throws BluetoothException {
		String command = null;
		byte result = -1;
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		final LockAction finalLockAction = lockAction;

		switch (lockAction) {
			case LOCK:
				lockState = LockState.Locking;
				result = AugustLockProtocol.augLockCmdLock(commandBuffer);
				command = "Lock";
				break;
			case UNLOCK:
				lockState = LockState.Unlocking;
				result = AugustLockProtocol.augLockCmdUnlock(commandBuffer);
				command = "Unlock";
				break;
			default:
				throw new IllegalArgumentException(String.format("LockAction %s is not recognized by sendLockAction", lockAction));
		}
		AugustLockProtocol.validateResult(result);

		// Wraps the caller's callback. Both success results set the final Locked or Unlocked
		// state, while FAILED leaves the Locking or Unlocking value set above. The caller's
		// callback runs afterwards only when it is non-null.
		OperateLockResponseListener responseListener = new OperateLockResponseListener(this, lockAction, new LockActionResult.ResultCallback() {
			@Override
			public void onLockActionResult(LockAction lockAction, LockActionResult lockActionResult) {
				switch (lockActionResult.result) {
					case "SUCCESS_NO_ISSUES":
					case "SUCCESS_NEEDS_CALIBRATION":
						switch (lockAction) {
							case LOCK:
								lockState = LockState.Locked;
								break;
							case UNLOCK:
								lockState = LockState.Unlocked;
								break;
							default:
								logger.error("Unrecognized lockAction {} inside sendLockAction callback", finalLockAction);
								break;
						}
						break;
					case "FAILED":
						break;
					default:
						logger.error("Unrecognized lockAction.Result {} inside sendLockAction callback", lockActionResult);
						break;
				}

				if (resultCallback != null) {
					resultCallback.onLockActionResult(lockAction, lockActionResult);
				}
			}
		});

		// Lock actions get a fixed 8000 ms timeout rather than the module timeout, whatever the
		// lock type.
		PendingCommand pendingCommand = new PendingCommand(command, commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, responseListener);
		pendingCommand.setTimeout(8000L);
		bluetoothConnection.enqueueCommand(pendingCommand, true);
	}

	/**
	 * Commits the calibration: no door or lock values, commitToFlash true and reset false.
	 */
	public PendingCommand sendMagnetometerCalibrationComplete(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		return sendMagCalCommand(null, null, false, true, false, callback);
	}

	/**
	 * Resets calibration: reset true with no door or lock values, which is the only combination
	 * sendMagCalCommand accepts for a reset.
	 */
	public PendingCommand sendMagnetometerCalibrationReset(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		return sendMagCalCommand(null, null, false, false, true, callback);
	}

	/**
	 * Sends one calibration sample with both states present; the commit and reset flags are false.
	 */
	public PendingCommand sendMagnetometerCalibrationUpdate(@NonNull DoorState door, @NonNull LockState lock, boolean isManual, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		return sendMagCalCommand(door, lock, isManual, false, false, callback);
	}

	/**
	 * Queued with NoResponse and no callback, so the method returns after queuing and no reply is
	 * awaited.
	 */
	public void sendNoOp() throws BluetoothException {
		logger.info("Sending no op");
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdNop(commandBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.NoResponse responseHandler = new ResponseWatcher.NoResponse();
		bluetoothConnection.enqueueCommand("Nop", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, responseHandler, null);
	}

	/**
	 * Size and checksum are narrowed to int, so only their low 32 bits are sent.
	 */
	public JSONObject sendOtaCreateAssetAndWait(long size, long checksum) throws BluetoothException, InterruptedException {
		logger.info("Creating Ota Asset with size {}, checksum {}", size, checksum);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		// TODO: magic numbers below
		byte result = AugustLockProtocol.augLockInitOTACreateAsset(commandBuffer, (short) 1, (short) 10, (int) size, (int) checksum);
		AugustLockProtocol.validateResult(result);

		// The watcher accepts either a success or an error reply. The header command then decides
		// which arrived, and OTA_Error is turned into an exception.
		ResponseWatcher.OneResponse oneResponse = new ResponseWatcher.OneResponse(new String[] { "OTA_CreateAsset", "OTA_Error" });
		JSONObject createAssetResponse = bluetoothConnection.enqueueCommandAndWait("OTA_CreateAsset", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, oneResponse);

		String commandResponse;
		try {
			commandResponse = createAssetResponse.getJSONObject("header").getString("command");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		if (commandResponse.equals("OTA_Error")) {
			throw new BluetoothMessagingException("OTA Error in response to command OtaCreateAsset");
		}

		return createAssetResponse;
	}

	public OtaStatusResponse sendOtaGetStatusAndWait() throws BluetoothException, InterruptedException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockInitOTAQueryStatus(commandBuffer);
		AugustLockProtocol.validateResult(result);

		// Up to three attempts are made. A new status listener is created before each send so it
		// is in place when the reply arrives. Only timeouts are retried; after the third timeout
		// the exception is rethrown, and other exceptions propagate at once.
		for (int tries = 3; tries > 0; --tries) {
			OtaStatusResponseListener statusListener = new OtaStatusResponseListener(bluetoothConnection);
			bluetoothConnection.enqueueCommand("OTA_QueryStatus", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, null);
			try {
				return statusListener.waitForResponses();
			} catch (BluetoothTimeoutException e) {
				if (tries - 1 <= 0) {
					throw e;
				}
				logger.warn("GetOtaStatus timed out. We'll retry up to {} more times", tries - 1);
			}
		}

		throw new BluetoothMessagingException("Failed to get a valid response for OtaGetStatus");
	}

	/**
	 * The success condition is inverted. The watcher waits only for "OTA_Error", so receiving it
	 * means programming failed, while a timeout or dropped connection is taken as success.
	 */
	public void sendOtaProgram() throws BluetoothException, InterruptedException {
		logger.warn("Sending OTA Program command.  This should update the ARM firmware");
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();

		// No Response. So we'll wait for the timeout.
		byte result = AugustLockProtocol.augLockOTAProgram(commandBuffer);
		AugustLockProtocol.validateResult(result);

		try {
			ResponseWatcher.OneResponse responseWatcher = new ResponseWatcher.OneResponse("OTA_Error");
			bluetoothConnection.enqueueCommandAndWait("OTA_Program", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, responseWatcher);
			// Reaching this line means enqueueCommandAndWait returned, which only happens when the
			// error reply arrived.
			throw new BluetoothMessagingException("OTA Error in response to command OTA Program.  This means that " +
				"programming failed, probably because the asset checksum of the transmitted firmware doesn't match " +
				"the expected checksum");
		} catch (BluetoothTimeoutException | BluetoothConnectionException e) {
			// Do Nothing.  This is a success
			logger.info("There was no response to the OTA_Program command.  This means that the command was successful");
		}
	}

	/**
	 * Sends the same program command without waiting. The caller must detect the outcome some
	 * other way, for example by reconnecting and checking status.
	 */
	public void sendOtaProgramNoResponse() throws BluetoothException, InterruptedException {
		logger.warn("Sending OTA Program command.  This should update the main CPU firmware");
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();

		// No Response. So we'll wait for the timeout.
		byte result = AugustLockProtocol.augLockOTAProgram(commandBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.NoResponse responseWatcher = new ResponseWatcher.NoResponse();
		bluetoothConnection.enqueueCommand("OTA_Program", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, responseWatcher, null);
	}

	public JSONObject sendOtaResetAssetAndWait() throws BluetoothException, InterruptedException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		// The reset mode byte 0 is passed through unchanged, and only an "OTA_Error" reply is
		// watched for.
		byte result = AugustLockProtocol.augLockInitOTAResetAssetStore(commandBuffer, (byte) 0);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.OneResponse createAssetResponse = new ResponseWatcher.OneResponse("OTA_Error");
		return bluetoothConnection.enqueueCommandAndWait("OTA_ResetAssetStore", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, createAssetResponse);
	}

	/**
	 * Resets four consecutive slices in order. For example, 8 resets 8, 9, 10 and 11, each waiting
	 * for its reply, and the first failure stops the remaining slices.
	 */
	public void sendOtaResetClusterAndWait(int startingSliceIndex) throws BluetoothException, InterruptedException {
		logger.info("Resetting cluster starting at {}", startingSliceIndex);
		for (int slice = startingSliceIndex; slice < startingSliceIndex + 4; slice++) {
			sendOtaResetSliceAndWait(slice);
		}
	}

	/**
	 * Delegates to sendOtaSetCurrentAndWait with modify mode 3 and an eight-byte array of zeros as
	 * the hash.
	 */
	public JSONObject sendOtaResetSliceAndWait(int startingSliceIndex) throws BluetoothException, InterruptedException {
		logger.info("Resetting OTA slice {}", startingSliceIndex);
		return sendOtaSetCurrentAndWait(startingSliceIndex, 3, new byte[8]);
	}

	/**
	 * Same call as the slice reset except for modify mode 0.
	 */
	public JSONObject sendOtaSelectClusterAndWait(int startingSliceIndex) throws BluetoothException, InterruptedException {
		logger.info("Selecting OTA cluster at sliceIndex {}", startingSliceIndex);
		return sendOtaSetCurrentAndWait(startingSliceIndex, 0, new byte[8]);
	}

	/**
	 * The cluster is narrowed to a byte, so 200 is sent as the bit pattern 0xC8. expectedHash may
	 * hold at most eight bytes or the put throws BufferOverflowException; a shorter array leaves
	 * trailing zero bytes.
	 */
	public JSONObject sendOtaSetCurrentAndWait(int cluster, int modifyMode, byte[] expectedHash) throws BluetoothException, InterruptedException {
		ByteBuffer expectedHashBuffer = ByteBuffer.allocateDirect(8);
		expectedHashBuffer.put(expectedHash);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockInitOTASetAndModifyCurrent(commandBuffer, (byte) cluster, modifyMode, expectedHashBuffer);
		AugustLockProtocol.validateResult(result);

		// The same command buffer is re-sent on each attempt. Only timeouts are retried, up to
		// three sends in all, with the last timeout rethrown to the caller.
		for (int retries = 3; retries > 0; --retries) {
			try {
				ResponseWatcher.OneResponse errorResponse = new ResponseWatcher.OneResponse("OTA_Error");
				return bluetoothConnection.enqueueCommandAndWait("OTA_SetCurrentCluster", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, errorResponse);
			} catch (BluetoothTimeoutException e) {
				if (retries - 1 <= 0) {
					throw e;
				}
				logger.warn("OtaSetCurrent timed out. We'll retry up to {} more times", retries - 1);
			}
		}
		throw new BluetoothMessagingException("Failed to get a valid response for OtaSetCurrent");
	}

	/**
	 * sliverData must fit in twelve bytes or the put throws BufferOverflowException. The index is
	 * narrowed to a byte, and no reply is awaited.
	 */
	public void sendOtaWriteSliver(int sliverIndex, byte[] sliverData) throws BluetoothException {
		logger.info("Sending OTA sliver {}", sliverIndex);
		ByteBuffer sliverBuffer = ByteBuffer.allocateDirect(12);
		sliverBuffer.put(sliverData);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockOTAWriteSlice(commandBuffer, (byte) sliverIndex, sliverBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.NoResponse validSliceReceived = new ResponseWatcher.NoResponse();
		bluetoothConnection.enqueueCommand("OTA_WriteSlice", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, validSliceReceived, null);
	}

	/**
	 * Packs two 16-bit halves into one parameter. For example, 30 seconds without instant lock
	 * gives (30 << 16) | 30 = 0x001E001E, while 30 seconds with instant lock gives 0x0000001E.
	 * sendGetAutoLockDuration decodes this layout.
	 */
	public PendingCommand sendSetAutoLockDuration(final int autoLockSeconds, final boolean shouldInstantLock, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		// Allowed values are 0 through 0xFFFF, so each half fits in 16 bits and the shift cannot
		// spill into the other half.
		if (autoLockSeconds < 0 || autoLockSeconds > 0xFFFF) {
			throw new IllegalArgumentException(String.format("Auto-Lock duration autoLockSeconds = %d is not allowed. Legal values are 0 (don't lock the door) to 65536 seconds", autoLockSeconds));
		}
		logger.info("Setting Auto-Lock durations to be: autoLockSeconds = {}, shouldInstantLock = {}", autoLockSeconds, shouldInstantLock);

		int parameterValue = 0;
		int instantLockTime = shouldInstantLock ? 0 : autoLockSeconds;
		parameterValue = instantLockTime;
		parameterValue = (parameterValue << 16) | autoLockSeconds;

		return sendSetParameter("RELOCK_SEC", parameterValue, callback);
	}

	/**
	 * Finishes as soon as the lock acknowledges SetRTC instead of waiting for a full response; the
	 * result is discarded.
	 */
	public void sendSetClockAndWait(long unixTimeSeconds) throws BluetoothException, InterruptedException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetRTC(commandBuffer, unixTimeSeconds);
		AugustLockProtocol.validateResult(result);
		ResponseWatcher.OneResponse setRTCResponse = new ResponseWatcher.OneResponse("SetRTC");
		setRTCResponse.setShouldFinishOnAcknowledge(true);
		bluetoothConnection.enqueueCommandAndWait("SetRTC", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, setRTCResponse);
	}

	/**
	 * Unlike sendClearKeyCode, the caller's slot is sent for every lock type.
	 */
	public PendingCommand sendSetCommitKeycode(String keycode, int slot, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		ByteBuffer pinAndLengthField = ByteBuffer.allocateDirect(7);
		pinAndLengthField.put(encodeKeycode(keycode));
		byte result = AugustLockProtocol.augLockCmdCommitKeypad(commandBuffer, pinAndLengthField, slot);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("KeyCode_Commit", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, false);

		return pendingCommand;
	}

	/**
	 * The keycode is encoded before the command buffer is prepared, so an invalid code throws
	 * IllegalArgumentException before anything is queued.
	 */
	public PendingCommand sendSetKeycode(String keycode, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer pinAndLengthField = ByteBuffer.allocateDirect(7);
		pinAndLengthField.put(encodeKeycode(keycode));

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetKeypadKey(commandBuffer, pinAndLengthField);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("KeyCode_Set", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * end equal to start is accepted, and only end before start is refused. The slot is narrowed
	 * to a byte.
	 */
	public PendingCommand sendSetKeycodeSchedule(int keycodeSlot, int start, int end, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		if (end < start) {
			throw new IllegalArgumentException("end time occurs before start time");
		}
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetKeypadSchedule(commandBuffer, (byte) keycodeSlot, start, end);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("KeyCode_Access", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		if (lockType.isModule()) {
			pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		}
		bluetoothConnection.enqueueCommand(pendingCommand, false);

		return pendingCommand;
	}

	/**
	 * Non-blocking; unlike sendSetParameterAndWait, nothing checks that the lock stored the
	 * requested value.
	 */
	public PendingCommand sendSetParameter(String parameterToSet, int parameterValue, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		logger.info("Setting parameter {}", parameterToSet);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetParameter(commandBuffer, parameterToSet, parameterValue);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("SetParameter", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	public void sendSetParameterAndWait(String parameterToSet, int value) throws BluetoothException, InterruptedException {
		logger.info("Setting parameter {}", parameterToSet);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetParameter(commandBuffer, parameterToSet, value);
		AugustLockProtocol.validateResult(result);

		// Wait for response by adding a pending operation and waiting for it to complete
		JSONObject parmeterResponse = bluetoothConnection.enqueueCommandAndWait("SetParameter", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false);
		try {
			int valueResponse = parmeterResponse.getJSONObject("payload").getInt("value");
			if (value != valueResponse) {
				throw new BluetoothMessagingException("Tried to set parameter %s to be 0x%X, but response indicates value 0x%X", parameterToSet, value, valueResponse);
			}
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * Blocks for the "TimeZone_Info" reply and returns its payload. The offset is a signed byte,
	 * so it is limited to -128 through 127.
	 */
	public JSONObject sendSetTimeZoneOffsetAndWait(byte offsetSeconds, byte isDstPlus1HourActive, byte isDstPlus2HoursActive, long dstStartSecondsAfter1970, long dstEndSecondsAfter1970) throws BluetoothException, InterruptedException {
		logger.info("Setting Timezone Offsets {} {} {} {} {}", offsetSeconds, isDstPlus1HourActive, isDstPlus2HoursActive, dstStartSecondsAfter1970, dstEndSecondsAfter1970);
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSetTimeZone(commandBuffer, offsetSeconds, isDstPlus1HourActive, isDstPlus2HoursActive, dstStartSecondsAfter1970, dstEndSecondsAfter1970);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.OneResponse setTimezoneResponse = new ResponseWatcher.OneResponse("TimeZone_Info");
		JSONObject timezoneInfoResponse = bluetoothConnection.enqueueCommandAndWait("TimeZone_Info", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false, setTimezoneResponse);
		try {
			return timezoneInfoResponse.getJSONObject("payload");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * Each key and value is written in the same loop iteration, so position n in both buffers
	 * describes the same parameter. Values are cut to their low byte, so a Short of 300 is sent as
	 * 44.
	 */
	public PendingCommand sendSetUnityParams(@Size(min = 1, max = 4)Map<UnityParameterIndex, Short> indicesAndValues, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		ByteBuffer indexBuffer = ByteBuffer.allocateDirect(indicesAndValues.size());
		ByteBuffer valuesBuffer = ByteBuffer.allocateDirect(indicesAndValues.size());
		for(Map.Entry<UnityParameterIndex, Short> entry : indicesAndValues.entrySet()) {
			indexBuffer.put(entry.getKey().getLockCommKey());
			valuesBuffer.put(entry.getValue().byteValue());
		}

		final byte result = AugustLockProtocol.augLockSetUnityParameters(commandBuffer, indexBuffer, valuesBuffer, (byte)indicesAndValues.size());
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("SetUnity", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		bluetoothConnection.enqueueCommand(pendingCommand, false);

		return pendingCommand;
	}

	/**
	 * Completes on the lock's acknowledgement and uses the module timeout for every lock type.
	 */
	public void sendUnityHostFactoryReset(AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockUnityHostFactoryReset(commandBuffer);
		AugustLockProtocol.validateResult(result);

		ResponseWatcher.OneResponse unityHostFactoryResetResponse = new ResponseWatcher.OneResponse("UnityHostFactoryReset");
		unityHostFactoryResetResponse.setShouldFinishOnAcknowledge(true);

		PendingCommand pendingCommand = new PendingCommand("UnityHostFactoryReset", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, unityHostFactoryResetResponse, callback);
		pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
	}

	/**
	 * Returns the PendingCommand the connection creates for the callback; no module timeout is set
	 * here.
	 */
	public PendingCommand sendUnlockUsingKeyCode(String keycode, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer pinAndLengthField = ByteBuffer.allocateDirect(7);
		pinAndLengthField.put(encodeKeycode(keycode));

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdUnlockKey(commandBuffer, pinAndLengthField);
		AugustLockProtocol.validateResult(result);

		return bluetoothConnection.enqueueCommand("KeyCode_Unlock", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, true, callback);
	}

	/**
	 * Writes a 16-byte key in three blocking steps on the security channel: upper bytes, lower
	 * bytes, then a commit that names the slot index. Each reply's command is checked before the
	 * next step, so a wrong reply stops the sequence before the commit.
	 */
	public void sendWriteHandshakeKeyAndWait(byte[] handshakeKey, int index) throws BluetoothException, InterruptedException {
		if (handshakeKey == null) {
			throw new IllegalArgumentException("handshakeKey cannot be null");
		} else if (handshakeKey.length != 16) {
			throw new IllegalArgumentException(String.format("handshakeKey is only %d bytes. It should be %d bytes", handshakeKey.length, 16));
		} else if (index < 0 || index > 511) {
			throw new IllegalArgumentException(String.format("Handshake key index %d is outside of the permissible range [0,%d]", index, 511));
		}
		// Only the form returned by getLoggableHandshakeKey is logged, not the raw key bytes.
		logger.info("Updating handshake key at index {} to be {}", index, AugustEncryption.getLoggableHandshakeKey(handshakeKey));

		ByteBuffer handshakeKeyBuffer = ByteBuffer.allocateDirect(16);
		handshakeKeyBuffer.put(handshakeKey);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdSecurityWriteUpperHandshakeKeyBytes(commandBuffer, handshakeKeyBuffer);
		AugustLockProtocol.validateResult(result);
		JSONObject writeUpperResponse = bluetoothConnection.enqueueCommandAndWait("SEC_WRITE_HK_UPPER_BYTES", commandBuffer, AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL, false, new ResponseWatcher.AnyResponse());

		String command;
		try {
			command = writeUpperResponse.getString("command");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		if (!command.equals("SEC_RESPONSE_HK_UPPER_BYTES")) {
			throw new BluetoothMessagingException("Got response %s to command SEC_WRITE_HK_UPPER_BYTES", command);
		}

		// The same key buffer is handed to each step, and the protocol helpers decide which half
		// they read.
		result = AugustLockProtocol.augLockCmdSecurityWriteLowerHandshakeKeyBytes(commandBuffer, handshakeKeyBuffer);
		AugustLockProtocol.validateResult(result);
		JSONObject writeLowerResponse = bluetoothConnection.enqueueCommandAndWait("SEC_WRITE_HK_LOWER_BYTES", commandBuffer, AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL, false, new ResponseWatcher.AnyResponse());

		try {
			command = writeLowerResponse.getString("command");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		if (!command.equals("SEC_RESPONSE_HK_LOWER_BYTES")) {
			throw new BluetoothMessagingException("Got response %s to command SEC_WRITE_HK_LOWER_BYTES", command);
		}

		// Only this step carries the index; index 0 is allowed here, unlike in
		// sendDeleteHandshakeKeyAndWait.
		result = AugustLockProtocol.augLockCmdSecurityCommitHandshakeKey(commandBuffer, handshakeKeyBuffer, index);
		AugustLockProtocol.validateResult(result);
		JSONObject commitResponse = bluetoothConnection.enqueueCommandAndWait("SEC_COMMIT_HK_BYTES", commandBuffer, AugustBluetoothConnection.TransmitChannel.SECURITY_CHANNEL, false, new ResponseWatcher.AnyResponse());

		try {
			command = commitResponse.getString("command");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}

		if (!command.equals("SEC_RESPONSE_HK_COMMIT_BYTES")) {
			throw new BluetoothMessagingException("Got response %s to command SEC_COMMIT_HK_BYTES", command);
		}
	}

	/**
	 * The command is narrowed to a byte; the ZWaveCommand constants all fit. The reply is not
	 * checked.
	 */
	public PendingCommand sendZWaveCommand(int zWaveCommand, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdZWave(commandBuffer, (byte) zWaveCommand);
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("ZWaveCmd", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		bluetoothConnection.enqueueCommand(pendingCommand, false);
		return pendingCommand;
	}

	/**
	 * Blocks and returns the reply's payload; a reply without a payload becomes a
	 * BluetoothMessagingException.
	 */
	public JSONObject sendZWaveCommandAndWait(int zWaveCommand) throws BluetoothException, InterruptedException {
		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdZWave(commandBuffer, (byte) zWaveCommand);
		AugustLockProtocol.validateResult(result);

		// Wait for response by adding a pending operation and waiting for it to complete
		JSONObject parmeterResponse = bluetoothConnection.enqueueCommandAndWait("ZWaveCmd", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, false);
		try {
			return parmeterResponse.getJSONObject("payload");
		} catch (JSONException e) {
			throw new BluetoothMessagingException(e);
		}
	}

	/**
	 * Callbacks are always posted to the main thread by the agent. The combined callback is used
	 * only for DOOR_LOCK_STATE packets, never together with the single-state callbacks for the
	 * same packet.
	 */
	public interface Listener {
		void onDisconnected(AugustBluetoothAgent connection);

		void onLockStateChanged(LockState newState);

		void onDoorStateChanged(DoorState newState);

		void onDoorAndLockStateChanged(DoorState newDoorState, LockState newLockState);
	}

	/**
	 * Returns seven bytes, all 0xFF except the nibbles that hold digits. For example, "1234" gives
	 * 12 34 FF FF FF FF FF, and "12345" gives 12 34 5F FF FF FF FF. Null or a length outside 4–6
	 * throws IllegalArgumentException.
	 */
	public static byte[] encodeKeycode(String keypadPIN) {
		if (keypadPIN == null) {
			throw new IllegalArgumentException("The keycode is null. This is not allowed");
		} else if (keypadPIN.length() < 4 || keypadPIN.length() > 6) {
			throw new IllegalArgumentException(String.format("The keycode '%s' has %d characters. It should have 4-6 characters.", keypadPIN, keypadPIN.length()));
		} else {
			// Packs one decimal digit per nibble, upper nibble first; unused nibbles stay 0xF
			try {
				int pinDigits = keypadPIN.length();
				byte[] pinAndLength = new byte[7];
				// Starting from 0xFF leaves every unused nibble as 0xF, so a trailing odd digit
				// leaves its low nibble at 0xF.
				Arrays.fill(pinAndLength, (byte) 0xFF);
				int bit = 0;
				for (; bit < pinDigits; bit++) {
					// A non-digit character makes Integer.valueOf throw. The catch below rethrows
					// that as IllegalArgumentException with the offending keycode.
					int nextDigit = Integer.valueOf(keypadPIN.substring(bit, bit + 1));
					int byteOffset = bit / 2;
					boolean shouldWriteToUpperHalf = bit % 2 == 0;
					if (shouldWriteToUpperHalf) {
						// Clearing the upper nibble first keeps the 0xF already in the lower
						// nibble. Tracing "1": 0xFF & 0x0F = 0x0F, then OR with 0x10 gives 0x1F.
						pinAndLength[byteOffset] &= 0x0F;
						pinAndLength[byteOffset] |= (byte) (nextDigit << 4);
					} else {
						// The second digit replaces that 0xF. Tracing "2" after "1": 0x1F & 0xF0 =
						// 0x10, then OR with 0x02 gives 0x12.
						pinAndLength[byteOffset] &= 0xF0;
						pinAndLength[byteOffset] |= (byte) nextDigit;
					}
				}
				return pinAndLength;
			} catch (Exception e) {
				throw new IllegalArgumentException(String.format("Could not convert keycode '%s' to a byte array\n%s", keypadPIN, e));
			}
		}
	}

	/**
	 * Used by the auto-lock callback to read lockType from inside its anonymous class.
	 */
	public static LockInfo.LockType getLockType(AugustBluetoothAgent bluetoothAgent) {
		return bluetoothAgent.lockType;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Lets other classes overwrite the cached lock state directly. Listeners are not notified by
	 * this call.
	 */
	public static LockState updateLockState(AugustBluetoothAgent agent, LockState newLockState) {
		agent.lockState = newLockState;
		return agent.lockState;
	}

	/**
	 * The watcher is built before the null checks, but nothing is queued unless both command and
	 * payload are non-null. The reply to the command is returned unparsed.
	 */
	public JSONObject sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands command, ByteBuffer payload) throws BluetoothException, InterruptedException {
		ResponseWatcher.AnyResponse responseWatcher = new ResponseWatcher.AnyResponse();
		if (command == null) {
			throw new IllegalArgumentException("Command cannot be null");
		} else if (payload == null) {
			throw new IllegalArgumentException("payload cannot be null");
		} else {
			return bluetoothConnection.enqueueCommandAndWait(command.toString(), payload,
					AugustBluetoothConnection.TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL,
					false, responseWatcher);
		}
	}

	/**
	 * Commit and reset are mutually exclusive, and neither may be combined with door or lock
	 * values. A null door or lock is sent as 0. The manual flag is sent as 1 when set and 3
	 * otherwise, passed through unchanged.
	 */
	public final PendingCommand sendMagCalCommand(DoorState door, LockState lock, boolean isManual, boolean commitToFlash, boolean reset, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException {
		if (commitToFlash && reset) {
			throw new IllegalArgumentException("Error - cannot validate and reset at the same time");
		} else if ((commitToFlash || reset) && (door != null || lock != null)) {
			throw new IllegalArgumentException("Error - cannot update magnetometer information while committing or resetting");
		}
		logger.info("Sending MagCal command with info:\n" +
				"Door: {}\n" +
				"Lock: {}\n" +
				"isManual: {}\n" +
				"Validate: {}\n" +
				"Reset: {}",
				door, lock, isManual, commitToFlash, reset);

		ByteBuffer commandBuffer = AugustLockProtocol.prepareCommandBuffer();
		byte result = AugustLockProtocol.augLockCmdCalibrateMag(
				commandBuffer,
				door == null ? 0 : door.toMagCalByte(),
				lock == null ? 0 : lock.toMagCalByte(),
				(byte) (isManual ? 1 : 3),
				(byte) (commitToFlash ? 1 : 0),
				(byte) (reset ? 1 : 0));
		AugustLockProtocol.validateResult(result);

		PendingCommand pendingCommand = new PendingCommand("MagCal", commandBuffer, AugustBluetoothConnection.TransmitChannel.DATA_CHANNEL, callback);
		bluetoothConnection.enqueueCommand(pendingCommand, false);

		return pendingCommand;
	}
}
