package com.lorsatec.sdk.p2p.device.io;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OptexRecordsTest {
    @Test
    public void doorChimeReplyHoldsEightRfSlots() {
        byte[] reply = new byte[OptexDoorChimeInfo.Companion.getLENGTH()];
        reply[0] = 1;
        reply[1] = (byte) 200;
        reply[2] = 7;
        int slot2 = 8 + 2 * OptexRfDeviceInfo.Companion.getLENGTH();
        reply[slot2] = 2;
        reply[slot2 + 1] = (byte) 0x9C;
        reply[slot2 + 2] = 30;
        byte[] name = "Front door".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, reply, slot2 + 8, name.length);
        OptexDoorChimeInfo chime = new OptexDoorChimeInfo(reply);
        assertEquals(200, chime.getTracks());
        assertEquals(1, chime.getValidRfDeviceCount());
        OptexRfDeviceInfo rf = chime.getRfDevice()[2];
        assertEquals(2, rf.getDeviceIndex());
        assertEquals(0x9C, rf.getDeviceSN());
        assertEquals(30, rf.getDeviceDuration());
        assertEquals("Front door", rf.getDeviceName());
        assertEquals("", chime.getRfDevice()[3].getDeviceName());
    }

    @Test
    public void requestsKeepLowByteAndCutNameAt32Bytes() {
        byte[] set = OptexSetDIName.Companion.toBytes(3, "Garage");
        assertEquals(40, set.length);
        OptexSetDIName parsed = new OptexSetDIName(set);
        assertEquals(3, parsed.getDeviceIndex());
        assertEquals("Garage", parsed.getDeviceName());
        String longName = "0123456789abcdef0123456789ABCDEFtail";
        assertEquals(longName.substring(0, 32), new OptexSetDIName(OptexSetDIName.Companion.toBytes(1, longName)).getDeviceName());

        byte[] del = OptexDeleteDIDevice.Companion.toBytes(300);
        assertArrayEquals(new byte[] {44, 0, 0, 0, 0, 0, 0, 0}, del);
        OptexDeleteDIDevice reply = new OptexDeleteDIDevice(new byte[] {5, (byte) 0xFF});
        assertEquals(5, reply.getDeviceIndex());
        assertEquals(-1, reply.getResult());
        assertEquals(4, new OptexSetDCTrack(OptexSetDCTrack.Companion.toBytes(4)).getTrack());
    }
}
