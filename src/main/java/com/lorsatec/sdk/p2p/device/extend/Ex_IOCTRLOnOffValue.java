package com.lorsatec.sdk.p2p.device.extend;

/**
 * The camera's on/off switches, one byte each: 0 e-mail alert, 1 event notification, 2 automatic
 * deletion of old recordings, 3 Wi-Fi control. A short answer leaves them all off.
 */
public class Ex_IOCTRLOnOffValue {
    public static final int LENGTH = 4;
    private byte[] values = new byte[LENGTH];

    public Ex_IOCTRLOnOffValue(byte[] data) {
        if (data != null && data.length >= LENGTH)
            System.arraycopy(data, 0, values, 0, LENGTH);
    }

    public boolean isEmailAlert() {
        return values[0] != 0;
    }

    public boolean isEventNotify() {
        return values[1] != 0;
    }

    public boolean isAutoDelRec() {
        return values[2] != 0;
    }

    public boolean isWiFiCtrl() {
        return values[3] != 0;
    }
}
