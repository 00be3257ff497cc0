package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;

/**
 * The camera's device information answer (IO control 84, 128 bytes): the model name is text in
 * bytes 0-15 and the SD card's total MB is little-endian in bytes 52-55. A short answer leaves
 * the model empty and the total 0.
 */
public class Ex_IOCTRLDeviceInfoResp {
    public static final int LENGTH = 128;
    private String model = "";
    private int total = 0;

    public Ex_IOCTRLDeviceInfoResp(byte[] data) {
        if (data == null || data.length < LENGTH)
            return;
        model = ByteArrayConvert.Companion.toString(data, 0, 16);
        total = Packet.byteArrayToInt_Little(data, 52);
    }

    public String getModel() {
        return model;
    }

    public int getTotal() {
        return total;
    }
}
