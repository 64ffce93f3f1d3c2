package com.bradalia.ble2.exceptions;

import com.bradalia.ble2.AugustBluetoothManager;

/** Thrown by a blocking getConnection that ended without a connection. */
public class GetConnectionException extends BluetoothConnectionException {
    public GetConnectionException(AugustBluetoothManager.GetConnectionError getConnectionError) {
        super("GetConnection failed with error %s", getConnectionError);
    }
}
