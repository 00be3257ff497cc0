/*
 * Decodes the 16-byte header of an IO control message: bytes 0-1 hold the type and bytes 2-3 the
 * payload size, both little-endian, and byte 4 holds an xor key; the remaining bytes are not read.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class AVIOCtrlHead {
    public static final int LEN_HEAD = 16;
    int nIOCtrlType = 0;
    int nIOCtrlDataSize = 0;
    byte XorKey = 0;

    public void setData(byte[] AVIOCtrlHeadBuffer, int startIndex) {
        // A null buffer, or fewer than 16 bytes after startIndex, zeroes every field instead of
        // reading, so type 0 with size 0 marks a header that could not be read.
        if (AVIOCtrlHeadBuffer == null || AVIOCtrlHeadBuffer.length < startIndex + LEN_HEAD) {
            reset();
            return;
        }
        nIOCtrlType = ((AVIOCtrlHeadBuffer[startIndex + 1] & 255) << 8) | (AVIOCtrlHeadBuffer[startIndex + 0] & 255);
        nIOCtrlDataSize = ((AVIOCtrlHeadBuffer[startIndex + 3] & 255) << 8) | (AVIOCtrlHeadBuffer[startIndex + 2] & 255);
        XorKey = AVIOCtrlHeadBuffer[startIndex + 4];

    }

    private void reset() {
        nIOCtrlType = 0;
        nIOCtrlDataSize = 0;
        XorKey = 0;
    }

    public int getIOCtrlType() {
        return nIOCtrlType;
    }

    public int getDataSize() {
        return nIOCtrlDataSize;
    }

    public byte getXorKey() {
        return XorKey;
    }
}
