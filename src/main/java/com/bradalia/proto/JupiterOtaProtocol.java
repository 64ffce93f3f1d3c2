package com.bradalia.proto;

public class JupiterOtaProtocol extends JovianOtaProtocol {

    /**
     * These are only the Status results used by Jupiter.
     * This includes ONLY status codes--such as OK, ILLEGAL_STATE, MORE_DATA, etc.
     */
    public enum Status {
        /**
         * Codes run 0 to 11 without gaps and differ from Europa's for the same names, e.g.
         * MORE_DATA is 6 here and 7 there.
         */
        OK(0),
        UNSUPPORTED_COMMAND(1),
        ILLEGAL_STATE(2),
        VERIFICATION_FAILED(3),
        INVALID_IMAGE(4),
        INVALID_IMAGE_SIZE(5),
        MORE_DATA(6),
        INVALID_APPID(7),
        INVALID_VERSION(8),
        INVALID_COMMAND(9),
        MEMORY_FAILURE(10),
        TOO_MUCH_DATA(11);

        /**
         * Yes, its a byte. No, not a boolean.
         */
        public final byte byteValue;

        Status(int value) {
            this.byteValue = (byte) value;
        }

        /**
         * Only the low byte is compared, so 262 also matches MORE_DATA (262 - 256 = 6).
         */
        public boolean isEqualTo(int statusValue) {
            return this.byteValue == (byte) statusValue;
        }

        public boolean isNotEqualTo(int statusValue) {
            return this.byteValue != (byte) statusValue;
        }
    }
}
