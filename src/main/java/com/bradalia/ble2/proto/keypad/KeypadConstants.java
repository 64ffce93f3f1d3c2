/*
 * Gathers the keypad's GATT identifiers and its state enums in one place; it holds only constants,
 * so no setup or order of calls applies.
 */
package com.bradalia.ble2.proto.keypad;

import java.util.UUID;

/** GATT layout and states of a keypad. The UUIDs are this app's own ("KP" = 4B50). */
public class KeypadConstants {
    /**
     * The secure service (0001) groups the write (0002), read (0003) and OTA app info (0004)
     * characteristics; the OTA service (0010) groups the command (0011) and data (0012) ones.
     */
    public static class Uuids {
        public static final UUID secureService = UUID.fromString("4B500001-4B50-4B50-4B50-4B5000000000");
        public static final UUID secureWriteCharacteristic = UUID.fromString("4B500002-4B50-4B50-4B50-4B5000000000");
        public static final UUID secureReadCharacteristic = UUID.fromString("4B500003-4B50-4B50-4B50-4B5000000000");
        public static final UUID otaAppInfoCharacteristic = UUID.fromString("4B500004-4B50-4B50-4B50-4B5000000000");
        public static final UUID otaService = UUID.fromString("4B500010-4B50-4B50-4B50-4B5000000000");
        public static final UUID otaCommandCharacteristic = UUID.fromString("4B500011-4B50-4B50-4B50-4B5000000000");
        public static final UUID otaDataCharacteristic = UUID.fromString("4B500012-4B50-4B50-4B50-4B5000000000");
    }

    public enum AkState {
        AK_STATE_INIT,
        AK_STATE_AUTHENTICATING,
        AK_STATE_AUTHENTICATED,
        AK_STATE_ERROR
    }

    /**
     * A single constant, IDLE, so any switch over this enum has just that one case.
     */
    public enum AkOtaState {
        AK_OTA_STATE_IDLE
    }
}
