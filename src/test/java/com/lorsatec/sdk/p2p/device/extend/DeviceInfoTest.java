package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;

import org.junit.Test;

/** Job 22: DeviceInfo from a sensor camera's answer, and from a short one. */
public class DeviceInfoTest {

    @Test
    public void readsSensorCameraAnswer() {
        byte[] data = new byte[Ex_IOCTRLSensorCamDeviceInfoResp.LENGTH];
        System.arraycopy("OV-CAM".getBytes(), 0, data, 0, 6);
        System.arraycopy(Packet.intToByteArray_Little(32000), 0, data, 16, 4);
        byte[] mac = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, (byte) 0xEF};
        System.arraycopy(mac, 0, data, 38, 6);
        DeviceInfo info = new DeviceInfo(new Ex_IOCTRLSensorCamDeviceInfoResp(data));
        assertEquals("OV-CAM", info.getDeviceModel());
        assertEquals(32000, info.getTotalSDCardCapacity());
        assertEquals("00:1a:2b:3c:4d:ef", info.getLowerMac());

        DeviceInfo empty = new DeviceInfo(new Ex_IOCTRLSensorCamDeviceInfoResp(new byte[8]));
        assertTrue(empty.getDeviceModel().isEmpty());
        assertEquals(0, empty.getTotalSDCardCapacity());
    }
}
