/*
 * Parses the door chime block: bytes 0–2 hold mode, tracks and volume, bytes 3–7 are skipped, and
 * eight 40-byte OptexRfDeviceInfo records follow from offset 8. That gives 8 + 8 × 40 = 328 bytes,
 * which is LENGTH.
 */
package com.lorsatec.sdk.p2p.device.io;

public final class OptexDoorChimeInfo {
    private static int LENGTH = 328;
    public static final int RF_MAX_COUNT = 8;
    public static final Companion Companion = new Companion();

    private OptexRfDeviceInfo[] rfDevice;
    private int mode;
    private int tracks;
    private int volume;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTracks() {
        return tracks;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public OptexDoorChimeInfo(byte[] data) {
        rfDevice = new OptexRfDeviceInfo[RF_MAX_COUNT];
        // The & 0xff masks keep these in 0–255, so 0xC8 gives 200.
        mode = data[0] & 0xff;
        tracks = data[1] & 0xff;
        volume = data[2] & 0xff;
        // The records start at 8, 48, 88, and so on up to 288 for the last slot.
        int offset = 8;
        for (int index = 0; index < RF_MAX_COUNT; ++index) {
            rfDevice[index] = new OptexRfDeviceInfo(data, offset);
            offset += OptexRfDeviceInfo.Companion.getLENGTH();
        }
    }

    public OptexRfDeviceInfo[] getRfDevice() {
        return rfDevice;
    }

    public void setRfDevice(OptexRfDeviceInfo[] rfDevice) {
        this.rfDevice = rfDevice;
    }

    /**
     * A slot counts when its serial byte is nonzero; serials 5, 0 and 7 in the first three slots
     * with zeros after give 2. The array must hold RF_MAX_COUNT non-null entries, or this throws.
     */
    public int getValidRfDeviceCount() {
        int count = 0;
        for (int index = 0; index < RF_MAX_COUNT; ++index) {
            if (rfDevice[index].getDeviceSN() != 0) {
                ++count;
            }
        }
        return count;
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLENGTH() {
            return LENGTH;
        }
    }
}
