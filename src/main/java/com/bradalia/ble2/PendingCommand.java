package com.bradalia.ble2;

import com.bradalia.util.Data;

import java.nio.ByteBuffer;

/**
 * One command for the peripheral: its packet, the channel it goes out on, the watcher that decides
 * which incoming packet answers it, and the callback that gets that answer or the error.
 */
public class PendingCommand {
    public static final long DEFAULT_TIMEOUT_RESPONSE_MS = 5000L;
    /** Unity modules relay commands to the host lock, so their answers take longer. */
    public static final long DEFAULT_UNITY_TIMEOUT_RESPONSE_MS = 15000L;

    public final String command;
    public final byte[] txPacket;
    public final AugustBluetoothConnection.TransmitChannel txChannel;
    public final ResponseWatcher responseWatcher;
    public final AugustBluetoothConnection.ResponseCallback responseCallback;
    public long timeoutMs = DEFAULT_TIMEOUT_RESPONSE_MS;

    /** @param responseWatcher null waits for the Response to this command's own name */
    public PendingCommand(String command, byte[] txPacket, AugustBluetoothConnection.TransmitChannel txChannel,
                          ResponseWatcher responseWatcher, AugustBluetoothConnection.ResponseCallback responseCallback) {
        this.command = command;
        this.txPacket = txPacket;
        this.txChannel = txChannel;
        this.responseWatcher = responseWatcher != null ? responseWatcher : new ResponseWatcher.OneResponse(command);
        this.responseCallback = responseCallback;
    }

    public PendingCommand(String command, ByteBuffer txBuf, AugustBluetoothConnection.TransmitChannel txChannel,
                          ResponseWatcher responseWatcher, AugustBluetoothConnection.ResponseCallback responseCallback) {
        this(command, Data.extractBytes(txBuf), txChannel, responseWatcher, responseCallback);
    }

    public PendingCommand(String command, byte[] txPacket, AugustBluetoothConnection.TransmitChannel txChannel,
                          AugustBluetoothConnection.ResponseCallback responseCallback) {
        this(command, txPacket, txChannel, null, responseCallback);
    }

    public PendingCommand(String command, ByteBuffer txBuf, AugustBluetoothConnection.TransmitChannel txChannel,
                          AugustBluetoothConnection.ResponseCallback responseCallback) {
        this(command, Data.extractBytes(txBuf), txChannel, null, responseCallback);
    }

    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public String toString() {
        return command + "@" + txChannel;
    }
}
