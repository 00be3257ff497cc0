package com.lorsatec.sdk.database;

/**
 * Base64 (RFC 4648, with padding) for DatabaseHelper.encodeString and decodeString.
 */
public class Base64 {

    public static String base64Encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return java.util.Base64.getDecoder().decode(part);
    }
}
