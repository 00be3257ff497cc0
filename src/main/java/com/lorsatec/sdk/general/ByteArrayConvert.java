package com.lorsatec.sdk.general;

import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers for the device records, reached through Companion.
 */
public final class ByteArrayConvert {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The UTF-8 text of a NUL-padded field: it ends at the first zero byte or after length
         * bytes.
         */
        public String toString(byte[] data, int offset, int length) {
            int end = offset;
            while (end < offset + length && data[end] != 0) {
                end++;
            }
            return new String(data, offset, end - offset, StandardCharsets.UTF_8);
        }
    }
}
