package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.ByteArrayConvert;
import com.lorsatec.sdk.general.Packet;

/**
 * A sensor camera's device information answer, 48 bytes: 0-15 device type text, 16-19 total and
 * 20-23 free SD card MB, 24 battery mode, 25 frame rate, 26-27 width, 28-29 height, 30-33
 * firmware and 34-37 MCU version, 38-43 the MAC address, 44 notification enable, 45 SD card
 * overwrite. Numbers are little-endian. A short answer leaves every field empty or zero.
 */
public class Ex_IOCTRLSensorCamDeviceInfoResp {
    public static final int LENGTH = 48;
    private String deviceType = "";
    private int total = 0;
    private int free = 0;
    private int batteryMode = 0;
    private int framerate = 0;
    private int width = 0;
    private int height = 0;
    private int fwVersion = 0;
    private int mcuVersion = 0;
    private String lowerMac = "";
    private boolean notifyEnable = false;
    private boolean sdcardOverwrite = false;

    public Ex_IOCTRLSensorCamDeviceInfoResp(byte[] data) {
        if (data == null || data.length < LENGTH)
            return;
        deviceType = ByteArrayConvert.Companion.toString(data, 0, 16);
        total = Packet.byteArrayToInt_Little(data, 16);
        free = Packet.byteArrayToInt_Little(data, 20);
        batteryMode = data[24] & 255;
        framerate = data[25] & 255;
        width = Packet.byteArrayToShort_Little(data, 26) & 0xFFFF;
        height = Packet.byteArrayToShort_Little(data, 28) & 0xFFFF;
        fwVersion = Packet.byteArrayToInt_Little(data, 30);
        mcuVersion = Packet.byteArrayToInt_Little(data, 34);
        // The MAC as lower-case hex pairs, e.g. "00:1a:2b:3c:4d:5e".
        StringBuilder mac = new StringBuilder();
        for (int i = 38; i < 44; i++)
            mac.append(i > 38 ? ":" : "").append(String.format("%02x", data[i] & 255));
        lowerMac = mac.toString();
        notifyEnable = data[44] != 0;
        sdcardOverwrite = data[45] != 0;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getTotal() {
        return total;
    }

    public int getFree() {
        return free;
    }

    public int getBatteryMode() {
        return batteryMode;
    }

    public int getFramerate() {
        return framerate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFWVersionInt() {
        return fwVersion;
    }

    public int getMcuVersionInt() {
        return mcuVersion;
    }

    public String getLowerMac() {
        return lowerMac;
    }

    public boolean isNotifyEnable() {
        return notifyEnable;
    }

    public boolean isSdcardOverwrite() {
        return sdcardOverwrite;
    }
}
