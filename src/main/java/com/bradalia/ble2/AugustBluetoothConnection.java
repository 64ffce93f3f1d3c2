/*
 * Runs commands to a lock over GATT with at most one in flight at a time. The command in flight is
 * held in pendingCommand, and later ones wait in commandQueue until a response, timeout or cancel
 * frees the link and sendNextCommandFromQueue sends the next. A State machine drives each step: it
 * decides whether enqueueCommand sends or queues, which encryption sendCommand applies, how
 * onCharacteristicChanged parses a notification, and which channel's packet can complete the
 * pending command. A response, a timeout or a dropped link ends the command through
 * finishPendingCommand, which cancels the timer and passes the outcome to the command's
 * ResponseCallback. The connection registers with the AugustBluetoothManager singleton, writes
 * through it, and disables itself when that manager leaves the connected states; state changes and
 * packets reach Listeners on the main thread.
 */
package com.bradalia.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.exceptions.BluetoothTimeoutException;
import com.bradalia.ble2.proto.AugustLockCommConstants;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.proto.JovianOtaProtocol;
import com.bradalia.util.Data;
import com.bradalia.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstracts the process of sending encrypted commands to a lock and
 * parsing the incoming JSON responses. After sending a packet that expects a response,
 * a timeout task is started. It is cancelled when the response is received or the
 * command is cancelled.
 */
public class AugustBluetoothConnection implements AugustBluetoothManager.Listener {
    public static final Logger logger = LoggerFactory.getLogger(AugustBluetoothConnection.class);

    /**
     * Starts as Disabled, and after this initializer it is assigned only inside changeState, which
     * the constructor calls right away.
     */
    public State state = State.Disabled;
    /**
     * The constructor throws BluetoothMessagingException if any of these four is absent from the
     * service. Commands go out on the two write characteristics, and incoming notifications are
     * matched against the UUIDs of the two read characteristics in onCharacteristicChanged.
     */
    public final BluetoothGattCharacteristic writeCharacteristic;
    public final BluetoothGattCharacteristic readCharacteristic;
    public final BluetoothGattCharacteristic securityWriteCharacteristic;
    public final BluetoothGattCharacteristic securityReadCharacteristic;
    /**
     * These are looked up but not required, so either may be null. The same characteristic is used
     * both to write OTA packets and to recognise incoming OTA notifications.
     */
    public final BluetoothGattCharacteristic jupiterOtaCommandCharacteristic;
    public final BluetoothGattCharacteristic jupiterOtaDataCharacteristic;
    /**
     * Keeps insertion order and drops duplicates, so a listener added twice is notified only once,
     * and listeners are notified in the order they were added.
     */
    public Set<Listener> listeners;
    /**
     * Holds the ciphers for the data and security channels. sendCommand encrypts only in
     * Authorized_ReadyToSend, and parsePacketToJson falls back to raw hex on the security channel
     * when no ciphers are set.
     */
    public AugustEncryption encryption;
    /**
     * Wall-clock time of the last write request passed to the manager. It is set at construction
     * and by transmitPacket, and read by getDurationSinceLastTransmit.
     */
    public long lastTransmitTimeMillis;

    /**
     * Timer that sendCommand schedules for the command in flight, or null when that command
     * expects no response. finishPendingCommand, cancelCommand and a failed transmit cancel it.
     */
    public Runnable timeoutTask;
    /**
     * Commands waiting while another is in flight. Index 0 is the next one sent, and skipTheQueue
     * inserts there.
     */
    public ArrayList<PendingCommand> commandQueue;

    /**
     * The command that has been transmitted and is awaiting its response.
     */
    public PendingCommand pendingCommand;

    /**
     * Binds the connection to one GATT service. serviceUuids names the data and security
     * characteristics, while the OTA pair is found by the fixed UUIDs of the OTA protocol.
     */
    public AugustBluetoothConnection(BluetoothGattService service,
                                     AugustLockCommConstants.ServiceUuids serviceUuids) throws BluetoothMessagingException {
        listeners = new LinkedHashSet<>();
        encryption = new AugustEncryption();
        lastTransmitTimeMillis = System.currentTimeMillis();
        commandQueue = new ArrayList<>();

        // A null argument fails fast with IllegalArgumentException before any characteristic
        // lookup.
        if (service == null) {
            throw new IllegalArgumentException("August Bluetooth Service is null inside AugustBluetoothConnection constructor");
        } else if (serviceUuids == null) {
            throw new IllegalArgumentException("August Service Uuids is null inside AugustBluetoothConnection constructor");
        }

        logger.info("Initializing AugustBluetoothConnection");

        writeCharacteristic = service.getCharacteristic(serviceUuids.writeCharacteristic);
        readCharacteristic = service.getCharacteristic(serviceUuids.readCharacteristic);
        securityWriteCharacteristic = service.getCharacteristic(serviceUuids.securityWriteCharacteristic);
        securityReadCharacteristic = service.getCharacteristic(serviceUuids.securityReadCharacteristic);
        jupiterOtaCommandCharacteristic = service.getCharacteristic(JovianOtaProtocol.Uuids.otaCommandCharacteristic);
        jupiterOtaDataCharacteristic = service.getCharacteristic(JovianOtaProtocol.Uuids.otaDataCharacteristic);

        // Only the data and security pairs are checked here; the OTA pair may be missing.
        if (writeCharacteristic == null) {
            throw new BluetoothMessagingException("August Bluetooth Service is missing the Write characteristic");
        } else if (readCharacteristic == null) {
            throw new BluetoothMessagingException("August Bluetooth Service is missing the Read characteristic");
        } else if (securityWriteCharacteristic == null) {
            throw new BluetoothMessagingException("August Bluetooth Service is missing the SecurityWrite characteristic");
        } else if (securityReadCharacteristic == null) {
            throw new BluetoothMessagingException("August Bluetooth Service is missing the SecurityRead characteristic");
        }

        // In Authorizing_ReadyToSend the first command can be sent at once, unencrypted as
        // sendCommand does in that state. Registering with the manager comes last, so a
        // constructor that throws leaves nothing registered, and manager callbacks only reach a
        // fully built object.
        changeState(State.Authorizing_ReadyToSend);
        AugustBluetoothManager.getInstance().addListener(this);
    }

    /**
     * Listeners receive state changes and parsed packets, both posted to the main thread.
     */
    public synchronized void addListener(final Listener newListener) {
        listeners.add(newListener);
    }

    /**
     * If you need to remove an item from the queue, use this method
     * so that multi-threading won't mess with it.
     * <p/>
     * If the command has already been sent and is awaiting a response, that response will be ignored.
     */
    public synchronized void cancelCommand(PendingCommand cmd) {
        logger.info("Cancelling pendingCommand {}", cmd);
        // In a waiting state, cancelling the in-flight command drops its timer and clears
        // pendingCommand, so a late packet can no longer complete it. Its ResponseCallback is not
        // invoked on this path.
        switch (state) {
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Authorizing_WaitingForResponse:
                if (pendingCommand == cmd) {
                    logger.debug("PendingCommand {} is the active command - it has already been transmitted.  We'll ignore the response", cmd);
                    ThreadUtil.cancel(timeoutTask);
                    pendingCommand = null;

                    // The link returns to the ready state of its current phase. In the Authorized
                    // phase the queue is drained at once; in the Authorizing phase nothing is sent
                    // from here.
                    if (state == State.Authorizing_WaitingForResponse) {
                        changeState(State.Authorizing_ReadyToSend);
                    } else {
                        changeState(State.Authorized_ReadyToSend);
                        sendNextCommandFromQueue();
                    }

                    // Don't do a commandQueue.remove(cmd) here, it won't do anything
                    return;
                }
                break;
        }

        // Otherwise the command is removed from the queue if present, using ArrayList.remove and
        // therefore equals. A command that was never queued, or has already finished, only
        // produces a warning.
        if (commandQueue.remove(cmd)) {
            logger.debug("PendingCommand {} was removed from the transmit queue", cmd);
        } else {
            logger.warn("Could not cancel pendingCommand {}.  There is no record of this pendingCommand. Perhaps its response has already been received and processed?", cmd);
        }
    }

    /**
     * This is the main hook used to send commands.
     *
     * @param skipTheQueue   Set this to true if you know what you're doing and that you want something to be sent ASAP
     */
    public synchronized void enqueueCommand(PendingCommand pendingCommand, boolean skipTheQueue) throws BluetoothException {
        // In a ready state the command is sent at once and becomes pendingCommand. While a
        // response is awaited, it waits in commandQueue. In Disabled, Disconnecting or any other
        // state it is refused with BluetoothConnectionException.
        switch (state) {
            case Authorizing_ReadyToSend:
            case Authorized_ReadyToSend:
                sendCommand(pendingCommand);
                break;
            case Authorizing_WaitingForResponse:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Authorized_WaitingForJupiterOTAResponse:
                // Example: with queue [A, B], enqueueing C with skipTheQueue gives [C, A, B], and
                // without it gives [A, B, C]. Skipping only reorders the queue; it never
                // interrupts the command already in flight.
                if (skipTheQueue) {
                    commandQueue.add(0, pendingCommand);
                    logger.info("Added command {} to the front of the queue.  Queue size = {}", pendingCommand, commandQueue.size());
                } else {
                    commandQueue.add(pendingCommand);
                    logger.info("Added command {} to the end of the transmit queue.  Queue size = {}", pendingCommand, commandQueue.size());
                }
                break;
            default:
                throw new BluetoothConnectionException("Can't send command when in state %s", state);
        }
    }

    /**
     * This is a synchronous call that will not return until a response
     * is received for this command.
     *
     * @param skipTheQueue Send this command immediately, even if other commands are in the queue
     */
    public JSONObject enqueueCommandAndWait(String command,
                                            byte[] txPacket,
                                            TransmitChannel txChannel,
                                            boolean skipTheQueue,
                                            ResponseWatcher responseWatcher) throws BluetoothException, InterruptedException {
        // The caller blocks on this latch until the command's ResponseCallback fires. That happens
        // with a response, or with an exception from a timeout, a dropped link, a rejected packet
        // or a failed send from the queue.
        final CountDownLatch latch = new CountDownLatch(1);

        // A local class so the callback can capture the latch. The countDown/await pair of
        // CountDownLatch makes the fields written in onResponse visible to the thread that returns
        // from await.
        class ResponseWaiter implements ResponseCallback {
            public JSONObject mResponse;
            public BluetoothException mException;

            @Override
            public void onResponse(JSONObject response, BluetoothException exception) {
                mResponse = response;
                mException = exception;
                latch.countDown();
            }
        }

        ResponseWaiter responseWaiter = new ResponseWaiter();
        PendingCommand pendingCommand = new PendingCommand(command, txPacket, txChannel, responseWatcher, responseWaiter);
        // If the connection is ready, this sends immediately. A send error is then thrown to the
        // caller here rather than delivered through the callback.
        enqueueCommand(pendingCommand, skipTheQueue);

        try {
            // The wait itself has no limit. A command that expects a response is bounded by the
            // timer that sendCommand schedules.
            latch.await();
            if (responseWaiter.mException != null) {
                throw responseWaiter.mException;
            }

            return responseWaiter.mResponse;
        } catch (InterruptedException e) {
            logger.info("Interrupted while waiting for response to command {}", pendingCommand.command);
            cancelCommand(pendingCommand);
            throw e;
        }
    }

    /**
     * This is a synchronous call that will not return until a response
     * is received for this command.
     *
     * @param skipTheQueue Send this command immediately, even if other commands are in the queue
     */
    public JSONObject enqueueCommandAndWait(String command, byte[] txPacket, TransmitChannel txChannel, boolean skipTheQueue) throws BluetoothException, InterruptedException {
        // Uses a ResponseWatcher.OneResponse built from the command string to decide when the
        // command is complete.
        return enqueueCommandAndWait(command, txPacket, txChannel, skipTheQueue, new ResponseWatcher.OneResponse(command));
    }

    /**
     * The ByteBuffer forms convert with Data.extractBytes and otherwise behave like the byte-array
     * forms.
     */
    public JSONObject enqueueCommandAndWait(String command, ByteBuffer txBuf, TransmitChannel txChannel, boolean skipTheQueue) throws BluetoothException, InterruptedException {
        return enqueueCommandAndWait(command, Data.extractBytes(txBuf), txChannel, skipTheQueue);
    }

    public JSONObject enqueueCommandAndWait(String command, ByteBuffer txBuf, TransmitChannel txChannel, boolean skipTheQueue, ResponseWatcher responseWatcher) throws BluetoothException, InterruptedException {
        return enqueueCommandAndWait(command, Data.extractBytes(txBuf), txChannel, skipTheQueue, responseWatcher);
    }

    /**
     * Builds the PendingCommand, sends or queues it, and returns it so the caller can later pass
     * it to cancelCommand. The result arrives asynchronously through responseCallback.
     */
    public synchronized PendingCommand enqueueCommand(String command,
                                                      byte[] txPacket,
                                                      TransmitChannel txChannel,
                                                      boolean skipTheQueue,
                                                      ResponseWatcher responseWatcher,
                                                      ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, txPacket, txChannel, responseWatcher, responseCallback);
        enqueueCommand(pendingCommand, skipTheQueue);
        return pendingCommand;
    }

    /**
     * Uses the PendingCommand constructor that takes no watcher, so the completion rule is
     * whatever that constructor sets.
     */
    public synchronized PendingCommand enqueueCommand(String command, byte[] txPacket, TransmitChannel txChannel, boolean skipTheQueue, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, txPacket, txChannel, responseCallback);
        enqueueCommand(pendingCommand, skipTheQueue);
        return pendingCommand;
    }

    public synchronized PendingCommand enqueueCommand(String command, ByteBuffer txBuf, TransmitChannel txChannel, boolean skipTheQueue, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, txBuf, txChannel, responseCallback);
        enqueueCommand(pendingCommand, skipTheQueue);
        return pendingCommand;
    }

    public synchronized PendingCommand enqueueCommand(String command, ByteBuffer txBuf, TransmitChannel txChannel, boolean skipTheQueue, ResponseWatcher responseWatcher, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, txBuf, txChannel, responseWatcher, responseCallback);
        enqueueCommand(pendingCommand, skipTheQueue);
        return pendingCommand;
    }

    /**
     * Returns milliseconds since the last write request. It is based on System.currentTimeMillis,
     * so a change of the wall clock shifts the result.
     */
    public long getDurationSinceLastTransmit() {
        return System.currentTimeMillis() - lastTransmitTimeMillis;
    }

    /**
     * Reports the encryption's permission level only while authorized and either ready or awaiting
     * a data or security response. In every other state, including all of authorization, it
     * reports None.
     */
    public synchronized AugustEncryption.PermissionLevel getPermissionLevel() {
        switch (state) {
            case Authorized_ReadyToSend:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                return encryption.getPermissionLevel();
        }

        return AugustEncryption.PermissionLevel.None;
    }

    public State getState() {
        return state;
    }

    @Override
    public synchronized void onBluetoothManagerStateChanged(AugustBluetoothManager.State oldState, final AugustBluetoothManager.State newState) {
        switch (newState) {
            case Uninitialized:
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connecting:
                // If AugustBluetoothManager's state changes to anything other than Connected,
                // then the connection has been lost by some other outside force. This AugustBluetoothConnection
                // object must be destroyed immediately.
                AugustBluetoothManager.getInstance().removeListener(this);
                // State is Disabled before any callback runs, so a callback that tries to enqueue
                // a new command gets an exception instead of refilling the queue.
                changeState(State.Disabled);

                // Every outstanding command fails with this same exception: first the one in
                // flight, then each queued command in order.
                BluetoothConnectionException error = new BluetoothConnectionException("Timeout because connection was dropped");
                if (pendingCommand != null) {
                    finishPendingCommand(null, error);
                }
                // finishPendingCommand works on the pendingCommand field, so each queued command
                // is moved into that field before it is finished. Afterwards the queue is empty
                // and pendingCommand is null.
                while (!commandQueue.isEmpty()) {
                    pendingCommand = commandQueue.remove(0);
                    finishPendingCommand(null, error);
                }
                break;
            // Disconnecting only changes state; commands in flight and in the queue are left as
            // they are here.
            case Disconnecting:
                switch (state) {
                    case Disabled:
                        logger.debug("BluetoothConnection is already in state Disabled when BluetoothManager is changing from {} to {}", oldState, newState);
                        break;
                    default:
                        changeState(State.Disconnecting);
                        break;
                }
                break;
            case Connected_Discovering:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                // Nothing to do here
                break;
            // Once the manager reports authorization, the connection becomes
            // Authorized_ReadyToSend and starts sending commands that were queued during
            // authorization.
            case Connected_Authorized:
                switch (state) {
                    case Authorized_WaitingForSecurityResponse:
                    case Authorized_WaitingForDataResponse:
                        // Already handled this case during onCharacteristicChanged
                        break;
                    default:
                        changeState(State.Authorized_ReadyToSend);
                        sendNextCommandFromQueue();
                        break;
                }
                break;
            default:
                logger.warn("AugustBluetoothConnection doesn't know what to do in AugustBluetoothManager.State = {}", newState);
                break;
        }
    }

    /**
     * This gets called if there is an update to any of the read characteristics.
     * These include the DATA, SECURITY and Jupiter OTA channels.
     */
    public synchronized void onCharacteristicChanged(final BluetoothGattCharacteristic characteristic, byte[] rxPacket) {
        // Packets that arrive in Authorizing_ReadyToSend, Disabled or Disconnecting are dropped
        // without parsing. In Authorized_ReadyToSend they are parsed only so they can be forwarded
        // to listeners.
        switch (state) {
            case Authorized_ReadyToSend:
                logger.info("Received packet from the lock while in state {}. This could be manual state change or some other special packet.  Decrypting and parsing it", state);
                break;
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Authorizing_WaitingForResponse:
            case Authorized_WaitingForJupiterOTAResponse:
                logger.info("Received packet from the lock while in state {}. Decrypting and parsing it", state);
                break;
            case Authorizing_ReadyToSend:
            case Disabled:
            case Disconnecting:
            default:
                logger.warn("Received packet while in state {}.  This packet will be ignored", state);
                return;
        }

        try {
            UUID uuid = characteristic.getUuid();
            TransmitChannel channel;

            // The characteristic's UUID selects the channel, which in turn selects the parser
            // below. A UUID that matches none of them is a messaging error handled by the catch at
            // the end.
            if (uuid.equals(readCharacteristic.getUuid())) {
                channel = TransmitChannel.DATA_CHANNEL;
            } else if (uuid.equals(securityReadCharacteristic.getUuid())) {
                logger.info("This packet was received on the Security channel");
                channel = TransmitChannel.SECURITY_CHANNEL;
            } else if (uuid.equals(jupiterOtaCommandCharacteristic.getUuid())) {
                channel = TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL;
            } else if (uuid.equals(jupiterOtaDataCharacteristic.getUuid())) {
                channel = TransmitChannel.JUPITER_OTA_DATA_CHANNEL;
            } else {
                throw new BluetoothMessagingException("Unexpected characteristic %s when trying to process incoming packet", uuid);
            }

            final JSONObject jsonObject;
            // OTA packets are not decrypted; the OTA protocol parses them using the name of the
            // in-flight command. Data and security packets go through decryption and the lock
            // protocol parser.
            if (channel == TransmitChannel.JUPITER_OTA_DATA_CHANNEL ||
                    channel == TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL) {
                jsonObject = JovianOtaProtocol.parseResponsePacket(pendingCommand.command, rxPacket);
            } else {
                jsonObject = parsePacketToJson(channel, rxPacket);
            }

            // In the Authorized waiting states, only a packet on the channel of the command in
            // flight advances its watcher. A watcher may need several packets before isFinished is
            // true, and only then is the command finished and the next one sent.
            switch (state) {
                case Authorized_ReadyToSend:
                    break;
                case Authorized_WaitingForDataResponse:
                    switch (channel) {
                        case DATA_CHANNEL:
                            // Data-channel packets carry a header.magic tag. Only Acknowledge and
                            // Response feed the watcher, so an unsolicited Command packet cannot
                            // complete the pending command.
                            String magic = jsonObject.getJSONObject("header").getString("magic");

                            switch (magic) {
                                case "Acknowledge":
                                case "Response":
                                    pendingCommand.responseWatcher.onPacketReceived(jsonObject);
                                    if (pendingCommand.responseWatcher.isFinished()) {
                                        // The order matters. Finishing clears pendingCommand and
                                        // runs the callback; then the state returns to ready,
                                        // because sendCommand refuses to send in a waiting state;
                                        // only then can sendNextCommandFromQueue send.
                                        finishPendingCommand(jsonObject, null);
                                        changeState(State.Authorized_ReadyToSend);
                                        sendNextCommandFromQueue();
                                    } else {
                                        logger.info("This is not the response that we are waiting for.  pendingCommand = {}", pendingCommand.command);
                                    }
                                    break;
                                case "Command":
                                default:
                                    logger.warn("AugustBluetoothConnection doesn't know how to handle incoming packet with magic {}.  Ignoring it.", magic);
                                    break;
                            }
                            break;
                        default:
                            logger.warn("Packet received on channel {} is irrelevant to the pending command {}", channel, pendingCommand);
                    }
                    break;
                case Authorized_WaitingForSecurityResponse:
                    switch (channel) {
                        case SECURITY_CHANNEL:
                            pendingCommand.responseWatcher.onPacketReceived(jsonObject);
                            if (pendingCommand.responseWatcher.isFinished()) {
                                finishPendingCommand(jsonObject, null);
                                changeState(State.Authorized_ReadyToSend);
                                sendNextCommandFromQueue();
                            }
                            break;
                        default:
                            logger.warn("Packet received on channel {} is irrelevant to the pending command {}", channel, pendingCommand);
                    }
                    break;
                case Authorizing_WaitingForResponse:
                    // During authorization every packet that parses reaches the watcher, but
                    // parsePacketToJson throws for data-channel packets in this state. The queue
                    // is not drained here; it waits for the manager's Connected_Authorized notice.
                    pendingCommand.responseWatcher.onPacketReceived(jsonObject);
                    if (pendingCommand.responseWatcher.isFinished()) {
                        finishPendingCommand(jsonObject, null);
                        changeState(State.Authorizing_ReadyToSend);
                    }
                    break;
                case Authorized_WaitingForJupiterOTAResponse:
                    switch (channel) {
                        case JUPITER_OTA_DATA_CHANNEL:
                        case JUPITER_OTA_COMMAND_CHANNEL:
                            pendingCommand.responseWatcher.onPacketReceived(jsonObject);
                            if (pendingCommand.responseWatcher.isFinished()) {
                                finishPendingCommand(jsonObject, null);
                                changeState(State.Authorized_ReadyToSend);
                                sendNextCommandFromQueue();
                            }
                            break;
                        default:
                            logger.error("AugustBluetoothConnection doesn't know how to handle incoming Jupiter OTA packet.  Ignoring it.");
                            break;
                    }
                    break;
                default:
                    throw new BluetoothException("Unhandled state %s inside onCharacteristicChanged", state);
            }

            // Every packet that parses, whether expected or not, is also posted to each listener
            // on the main thread, after the pending command has been handled.
            for (final Listener listener: listeners) {
                ThreadUtil.runLaterOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceivedPacket(jsonObject);
                    }
                });
            }
        }
        catch (Exception e)  {
            // A messaging error while authorizing, such as a data-channel packet that
            // parsePacketToJson rejects in this state, fails the in-flight command. In any other
            // state the packet is only logged, and the pending command keeps waiting for a later
            // packet or its timer.
            if (e instanceof BluetoothMessagingException && state.equals(State.Authorizing_WaitingForResponse)) {
                // We received an error back from the lock while trying to establish a connection
                finishPendingCommand(null, (BluetoothMessagingException)e);
                changeState(State.Authorizing_ReadyToSend);
            } else {
                logger.error("Failed to process incoming packet.  This packet will be ignored", e);
            }
        }
    }

    /**
     * Logs a failed characteristic write.
     */
    public synchronized void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        // A failed write only logs. It does not finish the command, so the command's timer is what
        // eventually reports it.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            switch (state) {
                case Authorized_WaitingForDataResponse:
                case Authorized_WaitingForSecurityResponse:
                case Authorizing_WaitingForResponse:
                    logger.error("Failed to transmit packet for command {}.  You'll get a timeout eventually when waiting for the response", pendingCommand);
                    break;
                default:
                    logger.error("Failed to transmit packet while in state {}", state);
                    break;
            }
        }
    }

    public synchronized void removeListener(final Listener oldListener) {
        listeners.remove(oldListener);
    }

    /**
     * Sends a command to the security channel with the terminate request.
     */
    public synchronized void sendDisconnect() throws BluetoothException {
        // The two waiting states log a warning and then fall through to the authorized path. The
        // terminate is sent without waiting for, or cancelling, the pending response.
        switch (state) {
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                logger.warn("sendDisconnect called while a response is still pending for command {}", pendingCommand);
            case Authorized_ReadyToSend:
            case Disconnecting:
                changeState(State.Disconnecting);

                logger.info("Sending Security Terminate command");
                ByteBuffer buffer = AugustLockProtocol.prepareCommandBuffer();
                AugustLockProtocol.validateResult(AugustLockProtocol.augLockCmdSecurityTerminate(buffer));
                // Once authorized, the terminate is encrypted for the security channel. It is
                // written directly, bypassing the queue, and gets no response timer.
                transmitPacket(encryption.encryptSecurityPacket(buffer), securityWriteCharacteristic);
                break;
            case Authorizing_ReadyToSend:
            case Authorizing_WaitingForResponse:
                changeState(State.Disconnecting);

                logger.info("Sending Security Terminate command");
                buffer = AugustLockProtocol.prepareCommandBuffer();
                // Before authorization a separate terminate command is used, and it goes out as
                // plain bytes with no encryption.
                AugustLockProtocol.validateResult(AugustLockProtocol.augLockCmdSecurityTerminateBeforeAuthorized(buffer));
                transmitPacket(Data.extractBytes(buffer), securityWriteCharacteristic);
                break;
            default:
                logger.error("Unhandled state {} inside sendDisconnect", state);
                break;
        }
    }

    public final synchronized void changeState(final State newState) {
        // Setting the current state again does nothing and notifies nobody.
        if (state.equals(newState)) {
            return;
        }

        final State oldState = state;

        logger.debug("Changing Connection state from {} to {}", oldState, newState);
        this.state = newState;

        for (final Listener listener: listeners) {
            // Listeners run later on the main thread with the captured old and new states, so by
            // the time one runs, state may already have moved on.
            ThreadUtil.runLaterOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionStateChanged(oldState, newState);
                }
            });
        }
    }

    /**
     * pendingCommand must be non-null; every caller checks it or sets it first. The timer is
     * cancelled and the field cleared before the callback runs. On the response and timeout paths
     * the state is still a waiting one, so a command the callback enqueues is queued rather than
     * sent.
     */
    public final void finishPendingCommand(JSONObject response, BluetoothException timeout) {
        if (timeout == null) {
            logger.info("Finishing pending command '{}'", pendingCommand);
        } else {
            logger.warn("Finishing pending command '{}' with exception", pendingCommand, timeout);
        }

        PendingCommand oldPendingCommand = pendingCommand;

        ThreadUtil.cancel(timeoutTask);
        pendingCommand = null;

        // A command without a callback ends with only a log line.
        if (oldPendingCommand.responseCallback != null) {
            oldPendingCommand.responseCallback.onResponse(response, timeout);
        } else {
            logger.info("No response callback for command {}", oldPendingCommand);
        }
    }

    public final synchronized void sendCommand(final PendingCommand pendingCommand) throws BluetoothException {
        logger.info("Sending command {} with packet {} on channel {}",
                pendingCommand.command, Data.bytesToHex(pendingCommand.txPacket), pendingCommand.txChannel);

        byte[] packetToWrite;
        // Encryption depends on the phase. In Authorized_ReadyToSend, data and security packets
        // use their channel's cipher and OTA packets go out as they are; in
        // Authorizing_ReadyToSend every packet goes out unencrypted; any other state throws.
        switch (state) {
            case Authorized_ReadyToSend:
                switch (pendingCommand.txChannel) {
                    case DATA_CHANNEL:
                        packetToWrite = encryption.encryptDataPacket(pendingCommand.txPacket);
                        break;
                    case SECURITY_CHANNEL:
                        packetToWrite = encryption.encryptSecurityPacket(pendingCommand.txPacket);
                        break;
                    case JUPITER_OTA_DATA_CHANNEL:
                    case JUPITER_OTA_COMMAND_CHANNEL:
                        packetToWrite = pendingCommand.txPacket;
                        break;
                    default:
                        throw new BluetoothMessagingException(
                                "Unexpected channel %s when trying to send command %s",
                                pendingCommand.txChannel, pendingCommand.command);
                }
                break;
            case Authorizing_ReadyToSend:
                packetToWrite = pendingCommand.txPacket;
                break;
            default:
                throw new BluetoothMessagingException("Unhandled state %s inside sendCommand", state);
        }

        // A watcher that is already finished means no response is expected, so no timer is
        // scheduled.
        if (!pendingCommand.responseWatcher.isFinished()) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The task takes the connection's lock, so it cannot interleave with response
                    // handling. It acts only if the connection is still waiting and this same
                    // command is still pendingCommand; otherwise it is a stale timer and only
                    // logs.
                    synchronized (AugustBluetoothConnection.this) {
                        switch (state) {
                            case Authorized_WaitingForDataResponse:
                            case Authorized_WaitingForSecurityResponse:
                            case Authorizing_WaitingForResponse:
                            case Authorized_WaitingForJupiterOTAResponse:
                                if (pendingCommand != AugustBluetoothConnection.this.pendingCommand) {
                                    logger.warn("Timeout for {} occurred while this.pendingCommand = {}. This timeout will be ignored", pendingCommand, AugustBluetoothConnection.this.pendingCommand);
                                    return;
                                }

                                logger.error("Timeout while waiting for response to {}", pendingCommand);
                                // Example: with timeoutMs 5000 and no completing packet, about
                                // 5000 ms after sending the callback receives a
                                // BluetoothTimeoutException. The state then returns to its phase's
                                // ready state, and the queue moves on in either phase.
                                BluetoothTimeoutException timeoutExeption = new BluetoothTimeoutException("No response received after %d ms", pendingCommand.timeoutMs);
                                finishPendingCommand(null, timeoutExeption);

                                switch (state) {
                                    case Authorized_WaitingForSecurityResponse:
                                    case Authorized_WaitingForDataResponse:
                                    case Authorized_WaitingForJupiterOTAResponse:
                                        changeState(State.Authorized_ReadyToSend);
                                        break;
                                    case Authorizing_WaitingForResponse:
                                        changeState(State.Authorizing_ReadyToSend);
                                        break;
                                    default:
                                        logger.error("Unhandled state {} inside responseTimeout", state);
                                        break;
                                }

                                sendNextCommandFromQueue();
                                break;
                            default:
                                logger.warn("ResponseTimeout for {} in state {} means that state changed before timeout could be cancelled", pendingCommand, state);
                        }
                    }
                }
            };

            ThreadUtil.runLaterOnMainThread(timeoutTask, pendingCommand.timeoutMs);
        } else {
            timeoutTask = null;
            logger.debug("There is no expected response for command {}.  No need for a timeout", pendingCommand);
        }

        // The channel selects the write characteristic. If the write request throws, the timer
        // just scheduled is cancelled and the error propagates, leaving pendingCommand and state
        // unchanged.
        try {
            BluetoothGattCharacteristic characteristic;
            switch (pendingCommand.txChannel) {
                case DATA_CHANNEL:
                    characteristic = writeCharacteristic;
                    break;
                case SECURITY_CHANNEL:
                    characteristic = securityWriteCharacteristic;
                    break;
                case JUPITER_OTA_DATA_CHANNEL:
                    characteristic = jupiterOtaDataCharacteristic;
                    break;
                case JUPITER_OTA_COMMAND_CHANNEL:
                    characteristic = jupiterOtaCommandCharacteristic;
                    break;
                default:
                    throw new BluetoothMessagingException("Unrecognized PendingCommand.txChannel %s inside sendCommand", pendingCommand.txChannel);
            }
            transmitPacket(packetToWrite, characteristic);
        } catch (BluetoothException e) {
            if (timeoutTask != null) {
                ThreadUtil.cancel(timeoutTask);
            }
            throw e;
        }

        // Set only after a successful write request; the timer's identity check compares against
        // this field.
        this.pendingCommand = pendingCommand;

        // The new waiting state follows the channel. Example: a DATA_CHANNEL command whose watcher
        // is not finished moves Authorized_ReadyToSend to Authorized_WaitingForDataResponse. A
        // NoResponse command keeps the state ready and sends the next queued command; any other
        // already-finished watcher just leaves the state ready.
        switch (state) {
            case Authorized_ReadyToSend:
                if (!pendingCommand.responseWatcher.isFinished()) {
                    switch (pendingCommand.txChannel) {
                        case DATA_CHANNEL:
                            changeState(State.Authorized_WaitingForDataResponse);
                            break;
                        case SECURITY_CHANNEL:
                            changeState(State.Authorized_WaitingForSecurityResponse);
                            break;
                        case JUPITER_OTA_DATA_CHANNEL:
                        case JUPITER_OTA_COMMAND_CHANNEL:
                            changeState(State.Authorized_WaitingForJupiterOTAResponse);
                            break;
                        default:
                            throw new BluetoothMessagingException("Unrecognized transmit channel %s inside sendCommand", pendingCommand.txChannel);
                    }
                } else if (pendingCommand.responseWatcher != null &&
                        pendingCommand.responseWatcher instanceof ResponseWatcher.NoResponse) {
                    sendNextCommandFromQueue();
                }
                break;
            case Authorizing_ReadyToSend:
                // While authorizing, every channel leads to the single
                // Authorizing_WaitingForResponse state.
                if (!pendingCommand.responseWatcher.isFinished()) {
                    changeState(State.Authorizing_WaitingForResponse);
                }
                break;
            default:
                logger.error("Unhandled state {} inside sendCommand", state);
                break;
        }
    }

    public final synchronized void transmitPacket(byte[] txPacket, BluetoothGattCharacteristic characteristic) throws BluetoothConnectionException {
        // The timestamp is taken only after the manager call returns without throwing, so a failed
        // request leaves the last transmit time unchanged.
        AugustBluetoothManager.getInstance().writeCharacteristic(characteristic, txPacket);
        logger.debug("Started to transmit packet {}", Data.bytesToHex(txPacket));
        lastTransmitTimeMillis = System.currentTimeMillis();
    }

    public final synchronized void sendNextCommandFromQueue() {
        boolean commandSent = false;

        while (!commandSent) {
            PendingCommand commandToSend = null;
            try {
                if (commandQueue.size() == 0) {
                    return;
                } else {
                    // The front of the queue goes first. A command whose send throws is logged and
                    // its callback gets the exception, and the loop tries the next one until one is
                    // sent, the queue is empty, or that callback has left a non-ready state.
                    commandToSend = commandQueue.remove(0);
                    logger.info("Popped command {} from the front of the queue.  Queue size = {}", commandToSend, commandQueue.size());
                    sendCommand(commandToSend);
                    commandSent = true;
                }
            } catch (BluetoothException e) {
                logger.error("Failed to send command inside sendNextCommandFromQueue.  Will move on to the next command", e);
                if (commandToSend != null && commandToSend.responseCallback != null) {
                    commandToSend.responseCallback.onResponse(null, e);
                    // A command without a callback leaves commandSent false, and the loop moves
                    // on. With a callback, the loop stops if the callback changed state away from
                    // both ready states, for example by sending a command of its own.
                    commandSent = state != State.Authorized_ReadyToSend && state != State.Authorizing_ReadyToSend;
                }
            }
        }
    }

    /**
     * Decrypts according to the channel, then runs the lock protocol parser to produce
     * zero-terminated JSON text. The state decides which parser is allowed, and both OTA channels
     * are always rejected because onCharacteristicChanged parses them elsewhere.
     */
    public final JSONObject parsePacketToJson(TransmitChannel channel, byte[] rxPacket) throws JSONException, BluetoothMessagingException {
        byte[] decryptedPacket;
        switch (channel) {
            case DATA_CHANNEL:
                decryptedPacket = encryption.decryptDataPacket(rxPacket);
                break;
            case SECURITY_CHANNEL:
                if (encryption.hasCiphers()) {
                    decryptedPacket = encryption.decryptSecurityPacket(rxPacket);
                } else {
                    logger.debug("We're using an online key, so we can't decrypt the packet locally");
                    JSONObject jsonObject = new JSONObject();
                    // Without ciphers, the bytes come back undecrypted as hex under hexBytes,
                    // which skips the state checks and result validation below.
                    jsonObject.put("hexBytes", Data.bytesToHex(rxPacket));
                    return jsonObject;
                }
                break;
            case JUPITER_OTA_DATA_CHANNEL:
            case JUPITER_OTA_COMMAND_CHANNEL:
                throw new BluetoothMessagingException("Unsupported transmit channel %s inside parsePacketToJson", channel);
            default:
                throw new BluetoothMessagingException("Unrecognized transmit channel %s inside parsePacketToJson", channel);
        }

        // The parser reads the decrypted bytes from inputBb and writes its text into a fixed
        // 512-byte output buffer.
        ByteBuffer inputBb = ByteBuffer.allocateDirect(decryptedPacket.length);
        inputBb.put(decryptedPacket);

        ByteBuffer outputBb = ByteBuffer.allocateDirect(512);
        byte resultCode;

        switch (state) {
            case Authorized_ReadyToSend:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                switch (channel) {
                    case DATA_CHANNEL:
                        logger.debug("Parsing incoming packet using parseResponsePacket");
                        resultCode = AugustLockProtocol.parseResponsePacket(inputBb, outputBb);
                        break;
                    case SECURITY_CHANNEL:
                        logger.debug("Parsing incoming packet using parseSecurityResponsePacket");
                        resultCode = AugustLockProtocol.parseSecurityResponsePacket(inputBb, outputBb);
                        break;
                    case JUPITER_OTA_DATA_CHANNEL:
                    case JUPITER_OTA_COMMAND_CHANNEL:
                        throw new BluetoothMessagingException("Jupiter OTA packets do not need to be decrypted");
                    default:
                        throw new BluetoothMessagingException("Unrecognized transmit channel %s inside parsePacketToJson", channel);
                }
                break;
            case Authorizing_WaitingForResponse:
                switch (channel) {
                    case SECURITY_CHANNEL:
                        logger.debug("Parsing incoming packet using parseSecurityResponsePacket");
                        resultCode = AugustLockProtocol.parseSecurityResponsePacket(inputBb, outputBb);
                        break;
                    default:
                        throw new BluetoothMessagingException("While in state %s, we shouldn't be receiving updates on channel %s", state, channel);
                }
                break;
            default:
                throw new BluetoothMessagingException("Can't parse incoming packet when in state %s", state);
        }

        AugustLockProtocol.validateResult(resultCode);

        // All 512 bytes of the output buffer are copied out before trimming.
        byte[] byteArray = new byte[512];
        outputBb.get(byteArray);

        // Trim the output at the first null terminator
        int nullIndex;
        // Example: if the output holds 37 bytes of JSON followed by a zero byte, nullIndex ends at
        // 37 and only those 37 bytes become the string. If there is no zero byte, all 512 bytes
        // are kept.
        for (nullIndex = 0; nullIndex < byteArray.length; nullIndex++) {
            if (byteArray[nullIndex] == 0) {
                break;
            }
        }
        byteArray = Arrays.copyOfRange(byteArray, 0, nullIndex);

        String jsonStr = new String(byteArray, StandardCharsets.UTF_8);

        logger.info("Packet received from lock = {}", jsonStr);
        // Malformed text throws JSONException. onCharacteristicChanged catches it and logs it,
        // even while authorizing, because it is not a BluetoothMessagingException.
        return new JSONObject(jsonStr);
    }

    /**
     * Two phases, each with one ready state and one or more waiting states. In a ready state
     * nothing is in flight and enqueueCommand sends at once; in a waiting state pendingCommand
     * awaits a response and new commands are queued. Disabled follows a dropped manager
     * connection, and Disconnecting follows a terminate request or a manager disconnect.
     */
    public enum State {
        Disabled,

        Authorizing_ReadyToSend,
        Authorizing_WaitingForResponse,

        Authorized_ReadyToSend,
        Authorized_WaitingForDataResponse,
        Authorized_WaitingForSecurityResponse,
        Authorized_WaitingForJupiterOTAResponse,

        Disconnecting,
    }

    /**
     * Each channel maps to one write characteristic in sendCommand and one incoming characteristic
     * in onCharacteristicChanged. DATA and SECURITY use separate read and write characteristics,
     * while each OTA channel uses the same characteristic both ways.
     */
    public enum TransmitChannel {
        DATA_CHANNEL,
        SECURITY_CHANNEL,
        JUPITER_OTA_COMMAND_CHANNEL,
        JUPITER_OTA_DATA_CHANNEL,
    }

    /**
     * Called with either a response and a null exception, or a null response and an exception. The
     * exception comes from a timeout, a dropped connection, a rejected authorization packet or a
     * failed send from the queue.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject response, BluetoothException exception);
    }

    /**
     * Both callbacks are posted to the main thread, so they run after the connection's lock is
     * released and may see a later state.
     */
    public interface Listener {
        void onConnectionStateChanged(State oldState, State newState);
        void onReceivedPacket(JSONObject payload);
    }
}
