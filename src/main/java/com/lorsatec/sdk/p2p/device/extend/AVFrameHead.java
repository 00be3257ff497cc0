/*
 * Decodes the 16-byte little-endian header in front of each audio or video frame into fields
 * exposed by getters. setData reads the header at a given offset, and reset clears every field
 * when the buffer is too short, so one instance can be reused frame after frame without keeping
 * stale values.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class AVFrameHead {
    public static final int LEN_HEAD = 16;

    int nCodecID = 0;                //编码格式数值
    byte nOnlineNum = 0;                // 同时观看客户端数量
    byte status = 0;
    byte flag = 0;
    byte codecPara1 = 0;                //adpcm index值
    byte XorKey;
    short codecPara2 = 0;
    //adpcm 预测值
    int nDataSize = 0;
    long nTimeStamp = 0;

    public void setData(byte[] AVFrameHeadBuffer, int startIndex) {
        if (AVFrameHeadBuffer == null || AVFrameHeadBuffer.length < startIndex + LEN_HEAD) {
            reset();
            return;
        }

        // Bytes 0-1 form the codec id, low byte first, so 0x4E,0x00 gives 78; byte 2 packs two
        // 4-bit values, the low nibble being the online count and the high nibble the status, so
        // 0x31 gives count 1 and status 3.
        nCodecID = (AVFrameHeadBuffer[startIndex + 1] & 255) << 8 | (AVFrameHeadBuffer[startIndex + 0] & 255);
        nOnlineNum = (byte) (AVFrameHeadBuffer[startIndex + 2] & 0xF);
        status = (byte) ((AVFrameHeadBuffer[startIndex + 2] & 0xF0) >>> 4);
        flag = AVFrameHeadBuffer[startIndex + 3];
        XorKey = AVFrameHeadBuffer[startIndex + 4];
        codecPara1 = AVFrameHeadBuffer[startIndex + 5];
        // The adpcm predicted sample in bytes 6-7 is signed: 0xFF,0xFF gives -1.
        codecPara2 = (short) ((AVFrameHeadBuffer[startIndex + 7] & 255) << 8 | AVFrameHeadBuffer[startIndex + 6] & 255);
        nDataSize = AVFrameHeadBuffer[startIndex + 8] & 0xFF
                | (AVFrameHeadBuffer[startIndex + 9] & 0xFF) << 8
                | (AVFrameHeadBuffer[startIndex + 10] & 0xFF) << 16
                | (AVFrameHeadBuffer[startIndex + 11] & 0xFF) << 24;
        // The top byte is widened to long before shifting, so the timestamp stays an unsigned
        // 32-bit value: bytes 0x10,0,0,0x80 give 2147483664, whereas nDataSize above is read as a
        // plain int.
        nTimeStamp = AVFrameHeadBuffer[startIndex + 12] & 0xFF
                | (AVFrameHeadBuffer[startIndex + 13] & 0xFF) << 8
                | (AVFrameHeadBuffer[startIndex + 14] & 0xFF) << 16
                | ((long) (AVFrameHeadBuffer[startIndex + 15] & 0xFF) << 24);
    }


    private void reset() {
        nCodecID = 0;
        nOnlineNum = 0;
        status = 0;
        flag = 0;
        XorKey = 0;
        codecPara1 = 0;
        codecPara2 = 0;
        nDataSize = 0;
        nTimeStamp = 0;
    }

    public int getCodecID() {
        return nCodecID;
    }

    public int getOnlineNum() {
        return nOnlineNum & 255;
    }

    public int getFlag() {
        return flag & 255;
    }

    public byte getXorKey() {
        return XorKey;
    }

    public short getAdpcmPreSample() {
        return codecPara2;
    }

    public int getAdpcmAudioIndex() {
        return codecPara1 & 255;
    }

    public int getDataSize() {
        return nDataSize;
    }

    public long getTimeStamp() {
        return nTimeStamp;
    }

    public int isRemoteRecording() {
        return status;
    }

    public int getPercentage() {
        // Reads the flag byte unsigned and adds one, so 0 to 255 maps to 1 to 256.
        return (flag & 255) + 1;
    }
}
