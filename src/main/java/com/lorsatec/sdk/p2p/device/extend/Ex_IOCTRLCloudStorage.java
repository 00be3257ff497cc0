/*
 * Handles the device's cloud storage settings in two separate directions. The two-argument
 * constructor fills a 4-byte set request that getByts returns, while setData decodes a 4-byte
 * reply into category, reserve event, overwrite and enable fields for the getters. The reserve
 * event can also be mapped to its position in a fixed list of choices.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLCloudStorage {
    public static final int LEN_HEAD = 4;
    String[] cloud_reserve_event = {"30", "40", "50"};

    public static final int CLOUD_GOOGLE = 1;
    public static final int CLOUD_DROPBOX = 2;
    public static final int CLOUD_ICLOUD = 3;
    public static final int CLOUD_ONE_DRIVE = 4;
    public static final int CLOUD_BAIDU = 5;
    byte[] byts = new byte[4];

    public static final int CLOUD_OFF = 0;
    int cloudCategory = 0;
    int reserveEvent = 0;
    int overwrite = 0;
    int enable = 0;

    public Ex_IOCTRLCloudStorage() {
        reset();
    }

    /**
     * Byte 0 stays zero, byte 1 holds the reserve event and byte 2 is 1 to overwrite; the decoded
     * fields are left at 0.
     */
    public Ex_IOCTRLCloudStorage(int reserveEvent, boolean bOverwrite) {
        Arrays.fill(byts, (byte) 0);
        byts[1] = (byte) reserveEvent;
        byts[2] = (byte) (bOverwrite ? 1 : 0);
    }

    public void setData(byte[] cloudStorageBuffer) {
        if (cloudStorageBuffer == null || cloudStorageBuffer.length < LEN_HEAD) {
            reset();
            return;
        }

        cloudCategory = cloudStorageBuffer[0] & 255;
        reserveEvent = cloudStorageBuffer[1] & 255;
        overwrite = cloudStorageBuffer[2] & 255;
        enable = cloudStorageBuffer[3] & 255;
    }


    private void reset() {
        Arrays.fill(byts, (byte) 0);
        cloudCategory = 0;
        reserveEvent = 0;
        overwrite = 0;
        enable = 0;
    }

    /**
     * Returns the position of the value's decimal string in the list, so 40 gives 1; an unmatched
     * value such as 45 also gives 0, the same result as 30.
     */
    public int getReserverEventIndex(int current_reserve) {
        int index = 0;
        for (int i = 0; i < cloud_reserve_event.length; ++i) {
            if (cloud_reserve_event[i].equals(String.valueOf(current_reserve)) == true) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String[] getReserverEventList() {
        return cloud_reserve_event;
    }

    public int getReserverEventIndex() {
        return getReserverEventIndex(reserveEvent);
    }

    public int getCloudCategory() {
        return cloudCategory;
    }

    public int getReserveEvent() {
        return reserveEvent;
    }


    /**
     * True only for exactly 1; any other byte value, 2 included, reads as false.
     */
    public boolean bOverwrite() {
        return overwrite == 1;
    }

    public boolean bEnable() {
        return enable == 1;
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect later calls.
     */
    public byte[] getByts() {
        return byts;
    }

    public static byte[] getBytsForQueryCloudParameter() {
        byte[] byts = new byte[4];
        Arrays.fill(byts, (byte) 0);
        return byts;
    }

    public static byte[] getBytsForQueryCloudDeadline() {
        byte[] byts = new byte[8];
        Arrays.fill(byts, (byte) 0);
        return byts;
    }
}
