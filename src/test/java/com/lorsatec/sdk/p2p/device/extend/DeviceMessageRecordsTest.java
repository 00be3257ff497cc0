/*
 * Decodes and encodes the SDK's fixed-layout message records straight from byte arrays, with no
 * camera involved. Each test builds its input by hand, so the expected numbers can be traced from
 * the bytes. The traced multi-byte fields are little-endian.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.*;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.auth.AuthType;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessageRecordsTest {
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void readsFrameIoControlAndAuthHeaders() {
        // the 16-byte header at offset 3
        byte[] packet = bytes(9, 9, 9, 0x4E, 0, 0x35, 99, 0x5A, 200, 0x34, 0x12, 0x10, 0x27, 0, 0, 0xFF, 0xFF, 0xFF, 0x7F);
        AVFrameHead frame = new AVFrameHead();
        frame.setData(packet, 3);
        // From offset 3, bytes 4E 00 give codec 78, 34 12 give 4660, 10 27 00 00 give data size
        // 10000, and FF FF FF 7F give time stamp 2147483647.
        assertEquals("78 5 3 100 90 200 4660 10000 2147483647", frame.getCodecID() + " " + frame.getOnlineNum() + " "
                + frame.isRemoteRecording() + " " + frame.getPercentage() + " " + frame.getXorKey() + " "
                + frame.getAdpcmAudioIndex() + " " + frame.getAdpcmPreSample() + " " + frame.getDataSize() + " "
                + frame.getTimeStamp());
        packet[18] = (byte) 0x80;
        frame.setData(packet, 3);
        // With the top byte set to 0x80, the time stamp is read unsigned as 2164260863, not as a
        // negative int.
        assertEquals(0x80FFFFFFL, frame.getTimeStamp());
        // A header that does not fit clears every field.
        frame.setData(packet, 4);
        assertEquals(0, frame.getCodecID() + frame.getOnlineNum() + frame.isRemoteRecording() + frame.getXorKey()
                + frame.getFlag() + frame.getDataSize());

        AVIOCtrlHead io = new AVIOCtrlHead();
        io.setData(Arrays.copyOf(bytes(0, 0x19, 0x03, 0xFF, 0xFF, 0x77), 17), 1);
        // The input is padded to 17 bytes so that 16 fit after offset 1. Then 19 03 gives type
        // 793, FF FF gives 65535 read unsigned, and 77 gives 119.
        assertEquals("793 65535 119", io.getIOCtrlType() + " " + io.getDataSize() + " " + io.getXorKey());

        Ex_AuthHead auth = new Ex_AuthHead();
        auth.setData(Arrays.copyOf(bytes(3, 0, 0x10, 0x01), 16));
        // Bytes 2 and 3, 10 01, give the data size 272.
        assertEquals(AuthType.Companion.getAUTH_TYPE_OK() + " 272", auth.getAuthType() + " " + auth.getDataSize());
        auth.setData(new byte[15]);
        // A 15-byte input is too short for the header and reads as unknown.
        assertEquals(AuthType.Companion.getAUTH_TYPE_UNKNOWN(), auth.getAuthType());
    }

    @Test
    public void dateTimeRoundTripsLittleEndianYear() {
        byte[] content = Ex_DayTime_t.parseContent(2024, 5, 17, 1, 13, 45, 30);
        // 2024 is 0x07E8, written low byte first.
        assertArrayEquals(bytes(0xE8, 0x07, 5, 17, 1, 13, 45, 30), content);
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(2024, Calendar.MAY, 17, 13, 45, 30);
        // Compared in whole seconds against the same fields set on a GMT calendar.
        assertEquals(gmt.getTimeInMillis() / 1000, new Ex_DayTime_t(content).getTimeInMillis(true) / 1000);
        // The sensor camera form is the same bytes without the seconds.
        assertArrayEquals(Arrays.copyOf(content, 7), Ex_DayTime_t.parseContentSensorCam(2024, 5, 17, 1, 13, 45));
    }

    @Test
    public void streamAndCloudStorageRequests() {
        // Channel 2 fills the first four bytes, low byte first.
        assertArrayEquals(bytes(2, 0, 0, 0, 2, 1, 0, 0), new Ex_IOCTRLAVStream(2, Ex_IOCTRLAVStream.QualityHd,
                Ex_IOCTRLAVStream.AUDIO_NOTIFY_CONSUMED).getBytes());
        assertArrayEquals(bytes(0, 40, 1, 0), new Ex_IOCTRLCloudStorage(40, true).getByts());
        Ex_IOCTRLCloudStorage cloud = new Ex_IOCTRLCloudStorage();
        cloud.setData(bytes(Ex_IOCTRLCloudStorage.CLOUD_DROPBOX, 50, 1, 2)); // only 1 counts as on
        // Bytes 50, 1 and 2 come out as event index 2, overwrite on and enable off.
        assertEquals("2 2 true false", cloud.getCloudCategory() + " " + cloud.getReserverEventIndex() + " "
                + cloud.bOverwrite() + " " + cloud.bEnable());
        assertEquals(0, cloud.getReserverEventIndex(35));
        cloud.setData(bytes(1, 40, 1));
        // A three-byte input sets neither the category nor the reserve event.
        assertEquals(0, cloud.getCloudCategory() + cloud.getReserveEvent());
    }

    @Test
    public void sensorRecordsEncodeTagModeAndDecodeReplies() {
        SensorInfo tag = new SensorInfo(0x01020304, bytes(0xA1, 0xA2, 0xA3, 0xA4), (byte) 0, SensorInfo.TYPE_TAG,
                (byte) 1, (byte) 2, (byte) 3, (byte) 4, "A name longer than eighteen");
        byte[] set = tag.getAddDevicesSetByte(true, true);
        // The id 0x01020304 is written low byte first, followed by the four given bytes; byte 8 is
        // 17 when both flags are set.
        assertArrayEquals(bytes(4, 3, 2, 1, 0xA1, 0xA2, 0xA3, 0xA4, 17, 0x19, 1, 2, 3, 4), Arrays.copyOf(set, 14));
        // The name field takes 18 bytes, so the text is cut there.
        assertEquals("A name longer than", new String(set, 14, 18));
        assertTrue(tag.isSmartvestModeEnable());
        // Byte 8 follows the two flags: it is 1 with only the first flag and 0 without the first.
        // isSmartvestModeEnable follows the second flag of the last call.
        assertEquals(1, tag.getAddDevicesSetByte(true, false)[8]);
        assertFalse(tag.isSmartvestModeEnable());
        assertEquals(0, tag.getAddDevicesSetByte(false, true)[8]);

        SensorInfo pir = new SensorInfo();
        assertEquals(0x42, pir.setData(bytes(1, 2, 3, 4, 7, SensorInfo.TYPE_PIR, 9, 0x42, 1)));
        // Input bytes 0 to 3 move to positions 4 to 7, after a zero id. Input bytes 4 and 6, the 7
        // and the 9, land at positions 11 and 12.
        assertArrayEquals(bytes(0, 0, 0, 0, 1, 2, 3, 4, 1, SensorInfo.TYPE_PIR, 0, 7, 9),
                Arrays.copyOf(pir.getAddDevicesSetByte(true, true), 13));
    }

    @Test
    public void customerCodesAndDebugSwitches() {
        assertEquals(CustomerNameEnum.Smartware, CustomerNameEnum.getCustomerName(1));
        assertNull(CustomerNameEnum.getCustomerName(2));
        DebugName.Debug(DebugName.FOUR_QUADS, "draw", "View", "x");
        DebugName.Debug(DebugName.SENSOR_INFO, "setData", "SensorInfo");
        assertEquals("draw/View  x", ShadowLog.getLogsForTag("FOUR_QUADS").get(0).msg);
        // FOUR_QUADS logs the method, a slash, the class, two spaces and the text; SENSOR_INFO
        // logs nothing.
        assertTrue(ShadowLog.getLogsForTag("SENSOR_INFO").isEmpty());
    }

    /** DeviceInfo from a sensor camera's answer, and from a short one. */
    @Test
    public void readsSensorCameraAnswer() {
        byte[] data = new byte[Ex_IOCTRLSensorCamDeviceInfoResp.LENGTH];
        System.arraycopy("OV-CAM".getBytes(), 0, data, 0, 6);
        System.arraycopy(Packet.intToByteArray_Little(32000), 0, data, 16, 4);
        System.arraycopy(bytes(0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0xEF), 0, data, 38, 6);
        DeviceInfo info = new DeviceInfo(new Ex_IOCTRLSensorCamDeviceInfoResp(data));
        // The model is read from byte 0, the SD capacity as a little-endian int at byte 16, and
        // the MAC from the six bytes at 38, in lower case with colons.
        assertEquals("OV-CAM 32000 00:1a:2b:3c:4d:ef",
                info.getDeviceModel() + " " + info.getTotalSDCardCapacity() + " " + info.getLowerMac());

        DeviceInfo empty = new DeviceInfo(new Ex_IOCTRLSensorCamDeviceInfoResp(new byte[8]));
        // An 8-byte answer gives an empty model and 0 capacity, not an exception.
        assertEquals(" 0", empty.getDeviceModel() + " " + empty.getTotalSDCardCapacity());
    }
}
