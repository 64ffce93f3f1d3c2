package com.bradalia.ble2;

import org.json.JSONException;
import org.json.JSONObject;

/** What the phone remembers about one lock or keypad; kept by {@link PeripheralInfoCache}. */
public interface PeripheralInfo {
    enum PeripheralType {
        Lock,
        Keypad
    }

    String getPeripheralId();

    String getBluetoothAddress();

    void setBluetoothAddress(String bluetoothAddress);

    PeripheralType getPeripheralType();

    JSONObject toJson() throws JSONException;
}
