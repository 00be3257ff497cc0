package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

/**
 * The 8-byte lighting payload: byte 0 auto mode, 2-3 the on time (hour, minute), 4-5 the off
 * time; the other bytes stay zero. A schedule not set leaves its bytes zero.
 */
public class Ex_IOCTRL_LIGHTING {
    public final static int IOTYPE_SET_LIGHTING_REQ = 0x0360;
    public final static int IOTYPE_SET_LIGHTING_RESP = 0x0361;
    public final static int LIGHTING_LENGTH = 8;

    private int autoMode = 0;
    private Ex_schedule scheduleOn = null;
    private Ex_schedule scheduleOff = null;

    public void setAutoMode(int autoMode) {
        this.autoMode = autoMode;
    }

    public void setScheduleOn(Ex_schedule scheduleOn) {
        this.scheduleOn = scheduleOn;
    }

    public void setScheduleOff(Ex_schedule scheduleOff) {
        this.scheduleOff = scheduleOff;
    }

    public byte[] getBytes() {
        byte[] data = new byte[LIGHTING_LENGTH];
        Arrays.fill(data, (byte) 0);
        data[0] = (byte) autoMode;
        if (scheduleOn != null) {
            data[2] = (byte) scheduleOn.hour;
            data[3] = (byte) scheduleOn.minute;
        }
        if (scheduleOff != null) {
            data[4] = (byte) scheduleOff.hour;
            data[5] = (byte) scheduleOff.minute;
        }
        return data;
    }
}
