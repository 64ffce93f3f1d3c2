package com.bradalia.ble2.exceptions;

/** No response came in time. Not a BluetoothConnectionException: callers catch both apart. */
public class BluetoothTimeoutException extends BluetoothException {
    public BluetoothTimeoutException(String format, Object... args) {
        super(format, args);
    }
}
