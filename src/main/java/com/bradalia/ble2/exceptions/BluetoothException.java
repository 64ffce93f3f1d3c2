package com.bradalia.ble2.exceptions;

/**
 * Base of the checked exceptions thrown by the Bluetooth stack. The message may be a
 * {@link String#format} pattern followed by its arguments.
 */
public class BluetoothException extends Exception {
    public BluetoothException(String message) {
        super(message);
    }

    public BluetoothException(String format, Object... args) {
        super(String.format(format, args));
    }

    public BluetoothException(Throwable cause) {
        super(cause);
    }

    public BluetoothException(String message, Throwable cause) {
        super(message, cause);
    }
}
