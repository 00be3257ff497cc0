/*
 * Handles the delete request for one indexed device. Companion.toBytes builds the 8-byte request,
 * and the constructor reads the reply's index and result.
 */
package com.lorsatec.sdk.p2p.device.io;

import java.util.Arrays;

public final class OptexDeleteDIDevice {
    private static int LENGTH = 8;
    public static final Companion Companion = new Companion();

    private int result;
    private int deviceIndex;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    /**
     * src needs at least 2 bytes. The bytes are read signed, so 0xFF gives -1, not 255.
     */
    public OptexDeleteDIDevice(byte[] src) {
        deviceIndex = src[0];
        result = src[1];
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLENGTH() {
            return LENGTH;
        }

        /**
         * The index goes in byte 0 and the other 7 bytes stay zero. Only the low 8 bits are kept,
         * so 300 is sent as 44.
         */
        public byte[] toBytes(int deviceIndex) {
            byte[] data = new byte[getLENGTH()];
            Arrays.fill(data, (byte) 0);
            data[0] = (byte) deviceIndex;
            return data;
        }
    }
}
