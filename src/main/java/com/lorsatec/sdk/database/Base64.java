/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text has no line breaks.
 */
package com.lorsatec.sdk.database;

/**
 * Base64 (RFC 4648, with padding) for DatabaseHelper.encodeString and decodeString.
 */
public class Base64 {

    public static String base64Encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes length bytes starting at offset; malformed input makes android.util.Base64 throw
     * IllegalArgumentException.
     */
    public static byte[] base64Decode(byte[] data, int offset, int length) {
        return android.util.Base64.decode(data, offset, length, android.util.Base64.NO_WRAP);
    }
}
