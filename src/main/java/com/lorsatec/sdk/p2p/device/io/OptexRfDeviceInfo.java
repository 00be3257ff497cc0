/*
 * Reads one 40-byte RF device record from a buffer at a given offset. Bytes 0–2 are the index,
 * serial and duration, each masked to 0–255, bytes 3–7 are unused, and a 32-byte name follows, so
 * 8 + 32 = 40, which matches LENGTH. OptexDoorChimeInfo steps through its buffer by LENGTH and
 * treats a serial of 0 as an empty slot.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

public final class OptexRfDeviceInfo {
    private static int LENGTH = 40;
    private static int DEVICE_NAME_LENGTH = 32;
    public static final Companion Companion = new Companion();

    private int deviceIndex;
    private int deviceSN;
    private int deviceDuration;
    private String deviceName;

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public int getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(int deviceSN) {
        this.deviceSN = deviceSN;
    }

    public int getDeviceDuration() {
        return deviceDuration;
    }

    public void setDeviceDuration(int deviceDuration) {
        this.deviceDuration = deviceDuration;
    }

    /**
     * Same as the offset form with offset 0.
     */
    public OptexRfDeviceInfo(byte[] data) {
        deviceName = "";
        setupParameter(data, 0);
    }

    public OptexRfDeviceInfo(byte[] data, int offset) {
        deviceName = "";
        setupParameter(data, offset);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * data must reach offset + 40 for the name read to stay in range; at offset 288 that means 328
     * bytes.
     */
    private void setupParameter(byte[] data, int offset) {
        // the name follows an 8-byte header
        deviceIndex = data[offset + 0] & 0xff;
        // The serial is a single byte, so serials run only from 0 to 255, and 0 marks an empty
        // slot.
        deviceSN = data[offset + 1] & 0xff;
        deviceDuration = data[offset + 2] & 0xff;
        deviceName = ByteArrayConvert.Companion.toString(data, offset + 8, DEVICE_NAME_LENGTH);
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLENGTH() {
            return LENGTH;
        }
    }
}
