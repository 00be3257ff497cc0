/*
 * Converts between the device's 8-byte date-time record and Java values. The constructor decodes a
 * record, getTimeInMillis turns it into epoch milliseconds, and two static builders encode the
 * fields back into an 8-byte or a 7-byte array.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An 8-byte date-time record: the year is little-endian in bytes 0 and 1, followed by month
 * (1-12), day, weekday, hour, minute and second. Single bytes above 127 read as negative.
 */
public class Ex_DayTime_t {
    public short year;
    public byte month;
    public byte day;
    public byte wday;
    public byte hour;
    public byte minute;
    public byte second;

    /**
     * src must hold at least 8 bytes; the fields are copied as raw bytes with no range check.
     */
    public Ex_DayTime_t(byte[] src) {
        year = Packet.byteArrayToShort_Little(src, 0);
        month = src[2];
        day = src[3];
        wday = src[4];
        hour = src[5];
        minute = src[6];
        second = src[7];

    }

    public long getTimeInMillis(boolean bAsGMT) {
        Calendar cal;
        // True interprets the fields as GMT; false uses the device's default time zone.
        if (bAsGMT) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        } else {
            cal = Calendar.getInstance();
        }

        // Calendar months start at 0, so a stored month of 3 becomes index 2, March; the weekday
        // byte is not used here.
        cal.set(year, month - 1, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
        byte[] content = new byte[8];

        byte[] temp = Packet.shortToByteArray_Little((short) year);
        System.arraycopy(temp, 0, content, 0, 2);

        content[2] = (byte) month;
        content[3] = (byte) day;
        content[4] = (byte) wday;
        content[5] = (byte) hour;
        content[6] = (byte) minute;
        content[7] = (byte) second;

        return content;
    }

    /**
     * Uses the same layout as parseContent but without the seconds byte, so the result is 7 bytes
     * long; the year is split by hand, low byte first, so 513 gives 0x01 then 0x02.
     */
    public static byte[] parseContentSensorCam(int year, int month, int day, int wday, int hour, int minute) {
        byte byteResult[] = new byte[7];
        byteResult[0] = (byte) (year & 0xFF);
        byteResult[1] = (byte) ((year >> 8) & 0xFF);
        byteResult[2] = (byte) month;
        byteResult[3] = (byte) day;
        byteResult[4] = (byte) wday;
        byteResult[5] = (byte) hour;
        byteResult[6] = (byte) minute;

        return byteResult;
    }
}
