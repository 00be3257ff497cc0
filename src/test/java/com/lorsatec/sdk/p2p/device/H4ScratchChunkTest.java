package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.general.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class H4ScratchChunkTest extends StubCameraSession {
    @Test
    public void chunks() throws Exception {
        File root = Files.createTempDirectory("fw").toFile();
        for (int size : new int[]{2048, 2500}) {
            byte[] image = Files.readAllBytes(FirmwareServer.writeFirmware(root, "M", "1.0.0." + size % 100, size).toPath());
            if (device == null) connected();
            SettingAdvancedHelper h = new SettingAdvancedHelper(device);
            int sum = 0;
            for (byte b : image) sum += b & 255;
            h.Send_Firmware_Image(image);
            h.Send_Firmware_Finish(sum + 1, "FW.BIN");
            assertEquals(-1, Packet.byteArrayToInt_Little(await(86), 0));
            h.rebootSystem_FWupgrad();
            await(80);
            assertEquals("1.0.0.3", camera.firmware);
            h.Send_Firmware_Image(image);
            h.Send_Firmware_Finish(sum, "FW.BIN");
            assertEquals(0, Packet.byteArrayToInt_Little(await(86), 0));
            h.rebootSystem_FWupgrad();
            await(80);
            assertEquals("1.0.0." + size % 100, camera.firmware);
            camera.firmware = "1.0.0.3";
        }
    }
}
