/*
 * Defines the status codes for this OTA protocol, each kept as one byte, and lets a raw status
 * number from the device be compared against any of them.
 */
package com.bradalia.proto;

public class EuropaOtaProtocol extends JovianOtaProtocol {
    public enum Status {
        OK(0),
        AUG_EUR_OTA_STATUS_IN_PROGRESS(1),
        UNSUPPORTED_COMMAND(2),
        ILLEGAL_STATE(3),
        VERIFICATION_FAILED(4),
        INVALID_IMAGE(5),
        INVALID_IMAGE_SIZE(6),
        MORE_DATA(7),
        INVALID_APPID(8),
        INVALID_VERSION(9),
        SAME_VERSION(10),
        INVALID_COMMAND(11),
        MEMORY_FAILURE(12),
        TOO_MUCH_DATA(13),
        AUG_EUR_OTA_STATUS_VERIFICATION_PENDING(14),
        AUG_EUR_OTA_STATUS_INVALID_SIGNATURE(15),
        AUG_EUR_OTA_STATUS_NVMS_FAILURE(16),
        AUG_EUR_OTA_STATUS_IMAGE_HEADER_WRITE_FAILED(17),
        AUG_EUR_OTA_STATUS_PATCH_TASK_START_FAILED(18),
        AUG_EUR_OTA_STATUS_BSPATCH_INIT_FAILED(19),
        /**
         * The codes skip from 19 to 32, so values 20 through 31 match no constant here.
         */
        AUG_EUR_OTA_STATUS_BSPATCH_BAD_DIFF_LEN(32),
        AUG_EUR_OTA_STATUS_BSPATCH_BAD_EXTRA_LEN(33),
        AUG_EUR_OTA_STATUS_BSPATCH_TOO_MUCH_DATA(34),
        AUG_EUR_OTA_STATUS_BSPATCH_INVALID_LEN(35),
        AUG_EUR_OTA_STATUS_BSPATCH_INVALID_CTRL(36),
        AUG_EUR_OTA_STATUS_BSPATCH_INVALID_DIFF_LEN(37),
        AUG_EUR_OTA_STATUS_BSPATCH_INVALID_EXTRA_LEN(38),
        AUG_EUR_OTA_STATUS_CONFLATE_INVALID_SOURCE(39),
        AUG_EUR_OTA_STATUS_CONFLATE_CANNOT_WRITE(40);

        /**
         * Yes, its a byte. No, not a boolean.
         */
        public final byte byteValue;

        Status(int value) {
            // The cast keeps only the low 8 bits; every code listed fits in 0 to 40, so none is
            // altered.
            this.byteValue = (byte) value;
        }

        public boolean isEqualTo(int statusValue) {
            // Both sides are cast to byte, so only the argument's low 8 bits count: 263 becomes 7
            // and matches MORE_DATA.
            return this.byteValue == (byte) statusValue;
        }

        public boolean isNotEqualTo(int statusValue) {
            return this.byteValue != (byte) statusValue;
        }
    }
}
