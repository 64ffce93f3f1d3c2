/*
 * Static helpers that turn ByteBuffers and array slices into new byte arrays, convert between
 * bytes and uppercase hexadecimal text, and copy one stream into another. The methods do not call
 * each other, apart from the hex overloads, and they share only the logger and the hex alphabet.
 */
package com.bradalia.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Data {
    public static final Logger logger = LoggerFactory.getLogger(Data.class);

    public static byte[] extractBytes(ByteBuffer buffer) {
        ((Buffer) buffer).rewind();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    public static byte[] extractBytes(byte[] b, int offset, int len) {
        byte[] extracted = new byte[len];
        System.arraycopy(b, offset, extracted, 0, len);
        return extracted;
    }

    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters becomes one byte, high digit first: "A5" gives (10 << 4) + 5
            // = 165, stored as the byte -91.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        if (bytes.length == 0) return "";
        return bytesToHex(bytes, 0, bytes.length);
    }
    public static String bytesToHex(byte[] bytes, int offset, int length) {
        byte[] hexChars = new byte[length * 2];
        for (int j = 0; j < length; j++) {
            // Masking removes sign extension, so the byte -1 becomes 255 and is written as "FF".
            int v = bytes[offset + j] & 0xFF;
            hexChars[j * 2] = (byte) hexArray[v >>> 4];
            hexChars[j * 2 + 1] = (byte) hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static boolean copyStreams(InputStream inputStream, OutputStream outputStream) {

        final int BUFFER_SIZE = 1024 * 4;
        boolean result = true;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            // The last read may fill only part of the buffer, so only the count it returns is
            // written; -1 marks the end of the input.
            for (int length = 0; (length = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Throwable e) {
            logger.error("Error copying streams", e);
            result = false;
        }
        return result;
    }

}
