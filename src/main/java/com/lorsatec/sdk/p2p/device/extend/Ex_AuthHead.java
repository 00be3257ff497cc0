/*
 * Reads the authentication message header from the start of a buffer: bytes 0-1 hold the type and
 * bytes 2-3 the data size, both little-endian, so 0x02,0x00,0x20,0x00 gives type 2 and size 32.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_AuthHead {
    public static final int LEN_HEAD = 16;
    int AuthType = 0;
    int nAuthDataSize = 0;

    public void setData(byte[] AuthHeadBuffer) {
        // A null buffer or one under 16 bytes resets both fields to 0, the same value as
        // AuthType's unknown code.
        if (AuthHeadBuffer == null || AuthHeadBuffer.length < LEN_HEAD) {
            reset();
            return;
        }

        AuthType = ( (AuthHeadBuffer[1] & 255) << 8 ) | (AuthHeadBuffer[0] & 255);
        nAuthDataSize = ( (AuthHeadBuffer[3] & 255) << 8 ) | (AuthHeadBuffer[2] & 255);
    }

    private void reset() {
        AuthType = 0;
        nAuthDataSize = 0;
    }

    public int getAuthType() {
        return AuthType;
    }

    public int getDataSize() {
        return nAuthDataSize;
    }
}
