package com.lorsatec.sdk.p2p.device;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;

/**
 * What a camera reports of itself in its device information answer (IO control 84, the answer to
 * 83), 128 bytes: 0-15 model name, 16-31 camera name, 32-35 firmware version, 36-39 model
 * number, 40-47 max video mode ("720p"...), 48 flags (bit 0 security disable supported, bit 1
 * e-mail snapshot attachment supported), 52-55 total and 56-59 free SD card MB. Integers are
 * little-endian; the firmware version holds one number per byte, "a.b.c.d" from high to low.
 */
public class P2PParam {
    public static final int LENGTH = 128;

    private String modelName = "";
    private int firmwareVersion = 0;
    private int model = 0;
    private String maxVideoMode = "";
    private int flags = 0;

    void setData(byte[] data) {
        if (data == null || data.length < LENGTH)
            return;
        modelName = ByteArrayConvert.Companion.toString(data, 0, 16);
        firmwareVersion = Packet.byteArrayToInt_Little(data, 32);
        model = Packet.byteArrayToInt_Little(data, 36);
        maxVideoMode = ByteArrayConvert.Companion.toString(data, 40, 8);
        flags = data[48] & 255;
    }

    void setFirmwareVersion(int version) {
        firmwareVersion = version;
    }

    public int getModel() {
        return model;
    }

    public String getMaxVideoMode() {
        return maxVideoMode;
    }

    public boolean isSupportSecurityDisable() {
        return (flags & 1) != 0;
    }

    public boolean isSupportEmailSnapshotAttachment() {
        return (flags & 2) != 0;
    }

    String getModelName() {
        return modelName;
    }

    String getFirmwareVersion() {
        return ((firmwareVersion >>> 24) & 255) + "." + ((firmwareVersion >>> 16) & 255) + "."
                + ((firmwareVersion >>> 8) & 255) + "." + (firmwareVersion & 255);
    }
}
