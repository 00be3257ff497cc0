/*
 * Handles the rename request for one indexed device, using a 40-byte layout: the index in byte 0,
 * bytes 1–7 zero, and up to 32 name bytes from offset 8. Companion.toBytes builds it, and the
 * constructor parses the same layout.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class OptexSetDIName {
    private static int DI_NAME_LENGTH = 32;
    /**
     * 8 + 32 = 40 bytes.
     */
    private static int LENGTH = 8 + DI_NAME_LENGTH;
    public static final Companion Companion = new Companion();

    private int deviceIndex;
    private String deviceName;

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public OptexSetDIName(byte[] src) {
        deviceName = "";
        // The index is read signed, so 0xFF gives -1.
        deviceIndex = src[0];
        deviceName = ByteArrayConvert.Companion.toString(src, 8, DI_NAME_LENGTH);
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLENGTH() {
            return LENGTH;
        }

        /**
         * The name is encoded as UTF-8 and cut to 32 bytes. A 40-byte name keeps bytes 0–31, and a
         * shorter name leaves zeros after it. A null name throws.
         */
        public byte[] toBytes(int deviceIndex, String name) {
            byte[] data = new byte[getLENGTH()];
            Arrays.fill(data, (byte) 0);
            data[0] = (byte) deviceIndex;
            try {
                byte[] bytes = name.getBytes("UTF-8");
                System.arraycopy(bytes, 0, data, 8, Math.min(bytes.length, DI_NAME_LENGTH));
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
            return data;
        }
    }
}
