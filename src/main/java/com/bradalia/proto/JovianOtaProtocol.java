package com.bradalia.proto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JovianOtaProtocol {
    public static class Uuids {
        public static final UUID otaCommandCharacteristic =
                UUID.fromString("bd4ac615-0b45-11e3-8ffd-0800200c9a66");
        public static final UUID otaDataCharacteristic =
                UUID.fromString("bd4ac616-0b45-11e3-8ffd-0800200c9a66");
    }

    public static String CMD_OTA_SEND_DATA = "jupiterOtaSendData";

    /**
     * OTA Commands sent to Jupiter device.
     * These are only the commands sent through the "Command" Characteristic.
     * Data chunks uploaded for OTA are sent via a separate characteristic.
     */
    public enum Commands {
        PREPARE_DOWNLOAD,
        DOWNLOAD,
        VERIFY,
        FINISH,
        ABORT,
        GET_PROGRESS,
        PAUSE_OTA,
        RESUME_OTA,
        GET_STATE;

        /**
         * In other words, get the C-equivalent of this enum/int. The data type of the command value is a uint8, which is sent to the bootloader,
         * and the bootloader needs to get the corresponding command from the value.
         * i.e. value = (int) 1 => prepare_download
         */
        public byte getByteValue() {
            // The wire value is ordinal plus one, so reordering or inserting constants changes
            // what is sent. PREPARE_DOWNLOAD is 1, GET_STATE is 9, and 0 is never produced.
            return (byte) (this.ordinal() + 1);
        }
    }

    /**
     * Very similar to OTA commands, except these are only the States we receive from the bootloader after transitioning after an OTA Command.
     * A send data to Jupiter does not have a state.
     */
    public enum States {
        IDLE,
        READY_FOR_DOWNLOAD,
        DATA_TRANSFER,
        VERIFIED,
        ABORTED,
        PAUSED,
        PAUSED_VERIFIED,
        SIGNATURE_TRANSFER,
        TRANSFER_COMPLETE;

    }

    public static JSONObject parseResponsePacket(String commandStr, byte[] responsePacket) throws JSONException {
        if (commandStr == null || commandStr.length() == 0) {
            throw new IllegalArgumentException("commandStr cannot be empty");
        }

        if (responsePacket == null || responsePacket.length == 0) {
            throw new IllegalArgumentException("responsePacket cannot be empty");
        }

        HashMap<String, Long> params = new HashMap<>();
        // Masked so the status reads as unsigned: byte 0xF0 gives 240, not -16.
        Long status = (long) (responsePacket[0] & 0xFF);

        // Add the status to the params no matter what.
        params.put("status", status);

        // Send-data replies carry only the status. This check must come before valueOf, because
        // this string is not a Commands name and would throw.
        if (commandStr.equals(CMD_OTA_SEND_DATA)) {
            return new JSONObject(params);
        }

        // Throws IllegalArgumentException for any string that is not exactly a constant name.
        Commands command = Commands.valueOf(commandStr);

        switch (command) {
            case GET_PROGRESS:
                // A one-byte progress reply holds only the status. Lengths 2 and 3 throw on the
                // index reads below, and lengths 4 to 11 get zero-filled counters from
                // copyOfRange.
                if (responsePacket.length == 1) {
                    return new JSONObject(params);
                }

                params.put("major", (long) (responsePacket[1] & 0xFF));
                params.put("minor", (long) (responsePacket[2] & 0xFF));
                params.put("patch", (long) (responsePacket[3] & 0xFF));

                // Bytes 4-7 and 8-11 are little-endian and masked to unsigned 32-bit: 00 00 00 80
                // gives 2147483648 rather than a negative number.
                long sentBytes = ((long) ByteBuffer.wrap(Arrays.copyOfRange(responsePacket, 4, 8)).order(ByteOrder.LITTLE_ENDIAN).getInt()) & 0xFFFFFFFFL;
                long partCrc = ((long) ByteBuffer.wrap(Arrays.copyOfRange(responsePacket, 8, 12)).order(ByteOrder.LITTLE_ENDIAN).getInt()) & 0xFFFFFFFFL;

                params.put("sent_bytes", sentBytes);
                params.put("part_crc", partCrc);

                return new JSONObject(params);
            case PREPARE_DOWNLOAD:
                return new JSONObject(params);
            case DOWNLOAD:
                return new JSONObject(params);
            case VERIFY:
                return new JSONObject(params);
            case FINISH:
                return new JSONObject(params);
            case ABORT:
                return new JSONObject(params);
            case PAUSE_OTA:
                return new JSONObject(params);
            case RESUME_OTA:
                return new JSONObject(params);
            case GET_STATE:
                return new JSONObject(params);
            // Reached only if a Commands constant is added without a case here.
            default:
                throw new IllegalArgumentException("unable to build json for response packet");
        }
    }

    /**
     * Maps the bootloader's state code (0 => 8) to the matching States value.
     */
    public static States responseCodeToStartState(int bootloaderState) throws IllegalArgumentException {
        // State codes start at 0, unlike command values, so each code equals the ordinal. The
        // explicit switch keeps this mapping if the constants are reordered.
        switch (bootloaderState) {
            case 0:
                return States.IDLE;
            case 1:
                return States.READY_FOR_DOWNLOAD;
            case 2:
                return States.DATA_TRANSFER;
            case 3:
                return States.VERIFIED;
            case 4:
                return States.ABORTED;
            case 5:
                return States.PAUSED;
            case 6:
                return States.PAUSED_VERIFIED;
            case 7:
                return States.SIGNATURE_TRANSFER;
            case 8:
                return States.TRANSFER_COMPLETE;
            default:
                throw new IllegalArgumentException("unsupported response");
        }
    }
}
