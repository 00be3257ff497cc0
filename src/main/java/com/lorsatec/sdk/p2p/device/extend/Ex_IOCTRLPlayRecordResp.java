package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

/**
 * The 12-byte download progress message (IO control 8): byte 0 is DOWNLOADING (18, before
 * io.Record's DOWNLOAD_CANCEL 19 and the results 20 and 21), 4-7 the percent and 8-11 the bytes
 * received, little-endian.
 */
public class Ex_IOCTRLPlayRecordResp {
    public static final int DOWNLOADING = 18;
    private int percent = 0;
    private int size = 0;

    public Ex_IOCTRLPlayRecordResp(int percent, int size) {
        this.percent = percent;
        this.size = size;
    }

    public byte[] getByte() {
        byte[] data = new byte[12];
        Arrays.fill(data, (byte) 0);
        data[0] = (byte) DOWNLOADING;
        System.arraycopy(Packet.intToByteArray_Little(percent), 0, data, 4, 4);
        System.arraycopy(Packet.intToByteArray_Little(size), 0, data, 8, 4);
        return data;
    }
}
