/*
 * Builds Optex replies and requests by hand and checks their fields. These are a door chime reply
 * with RF device slots after an 8-byte head, plus the set-name and delete requests.
 */
package com.lorsatec.sdk.p2p.device.io;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptexRecordsTest {
    @Test
    public void doorChimeReplyHoldsEightRfSlots() {
        byte[] reply = new byte[OptexDoorChimeInfo.Companion.getLENGTH()];
        reply[1] = (byte) 200;
        int slot2 = 8 + 2 * OptexRfDeviceInfo.Companion.getLENGTH();
        reply[slot2] = 2;
        // 0x9C reads back as 156 and byte 1 reads back as 200, so these bytes are unsigned.
        reply[slot2 + 1] = (byte) 0x9C;
        reply[slot2 + 2] = 30;
        System.arraycopy("Front door".getBytes(), 0, reply, slot2 + 8, 10);
        OptexDoorChimeInfo chime = new OptexDoorChimeInfo(reply);
        assertEquals(200, chime.getTracks());
        // Only slot 2 is filled, and the count is 1.
        assertEquals(1, chime.getValidRfDeviceCount());
        OptexRfDeviceInfo rf = chime.getRfDevice()[2];
        assertEquals("2 156 30 Front door",
                rf.getDeviceIndex() + " " + rf.getDeviceSN() + " " + rf.getDeviceDuration() + " " + rf.getDeviceName());
    }

    @Test
    public void requestsKeepLowByteAndCutNameAt32Bytes() {
        OptexSetDIName parsed = new OptexSetDIName(OptexSetDIName.Companion.toBytes(3, "Garage"));
        assertEquals(3, parsed.getDeviceIndex());
        assertEquals("Garage", parsed.getDeviceName());
        String longName = "0123456789abcdef0123456789ABCDEFtail";
        assertEquals(longName.substring(0, 32), new OptexSetDIName(OptexSetDIName.Companion.toBytes(1, longName)).getDeviceName());
        // Only the low byte of 300 is kept: 300 - 256 = 44.
        assertEquals(44, OptexDeleteDIDevice.Companion.toBytes(300)[0]);
        // Byte 1, 0xFF, is read as the signed value -1.
        assertEquals(-1, new OptexDeleteDIDevice(new byte[] {5, (byte) 0xFF}).getResult());
    }
}
