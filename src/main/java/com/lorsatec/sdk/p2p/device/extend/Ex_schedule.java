package com.lorsatec.sdk.p2p.device.extend;

/**
 * One on or off time of the lighting schedule.
 */
public class Ex_schedule {
    int hour = 0;
    int minute = 0;

    public Ex_schedule(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
}
