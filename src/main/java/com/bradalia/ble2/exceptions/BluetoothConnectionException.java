package com.bradalia.ble2.exceptions;

/** The connection to the peripheral is missing, dropped or in the wrong state. */
public class BluetoothConnectionException extends BluetoothException {
    public BluetoothConnectionException(String message) {
        super(message);
    }

    public BluetoothConnectionException(String format, Object... args) {
        super(format, args);
    }
}
