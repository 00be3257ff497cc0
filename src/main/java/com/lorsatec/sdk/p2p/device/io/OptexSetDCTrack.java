/*
 * Handles the set-track request for the door chime. Companion.toBytes puts the track in byte 0 of
 * an 8-byte buffer, and the constructor reads byte 0 back.
 */
package com.lorsatec.sdk.p2p.device.io;

import java.util.Arrays;

public final class OptexSetDCTrack {
    private static int LENGTH = 8;
    public static final Companion Companion = new Companion();

    private int track;

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public OptexSetDCTrack(byte[] src) {
        // The byte is read signed, so a track byte of 0x80 gives -128.
        track = src[0];
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLENGTH() {
            return LENGTH;
        }

        /**
         * Only the low 8 bits are kept, so track 257 is sent as 1; bytes 1–7 stay zero.
         */
        public byte[] toBytes(int track) {
            byte[] data = new byte[getLENGTH()];
            Arrays.fill(data, (byte) 0);
            data[0] = (byte) track;
            return data;
        }
    }
}
