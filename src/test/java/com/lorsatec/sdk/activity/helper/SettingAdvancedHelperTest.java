/*
 * Drives SettingAdvancedHelper over a P2PDev connected to the camera from StubCameraSession. Each
 * command is followed by await with the reply type, and the returned bytes are checked. The steps
 * share one session in order, so later reads see what earlier writes changed on the camera.
 */
package com.lorsatec.sdk.activity.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.StubCameraSession;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device settings commands reach the camera and its answers reach the listeners. */
@RunWith(RobolectricTestRunner.class)
public class SettingAdvancedHelperTest extends StubCameraSession {

    @Test
    public void settingsCommandsRoundTrip() throws Exception {
        camera.name = "Front door";
        camera.emailSnapshot = false;
        P2PDev dev = connected();
        SettingAdvancedHelper helper = new SettingAdvancedHelper(dev);

        helper.getDeviceInfoFromRemoteSite();
        // The same reply bytes feed both getIPCAMName and DeviceInfo, so the name and model come
        // from one answer.
        byte[] info = await(84);
        assertEquals("Front door", helper.getIPCAMName(info));
        assertEquals("CGSN-HD", new DeviceInfo(new Ex_IOCTRLDeviceInfoResp(info)).getDeviceModel());
        assertFalse(helper.isSupportEmailSnapshotAttachment(true));

        // Flip and environment mode are written first and then read back together in one video
        // setting reply, at bytes 3 and 4.
        helper.updateVideoFlip(1);
        helper.updateEnvironmentMode(2);
        helper.fetchVideoSetting();
        byte[] video = await(26);
        assertEquals(1, video[3]);
        assertEquals(2, video[4]);

        // The reply's little-endian int at offset 1 is expected to be 255, not the 10 that was
        // sent.
        helper.updateVideoBright(10);
        byte[] bright = await(131);
        assertEquals(255, Packet.byteArrayToInt_Little(bright, 1));

        helper.updateTimeZone("GMT+01", true);
        helper.fetchTimeZone();
        byte[] zone = await(57);
        assertEquals("GMT+01", new String(zone, 0, 6));
        assertEquals(1, zone[14]);

        // updateTimeSchedule returns a positive value once sent; the lighting reply holds start
        // hour, start minute and end hour at bytes 2, 3 and 4.
        assertTrue(helper.updateTimeSchedule(new Ex_schedule(18, 30), new Ex_schedule(6, 0), new Ex_IOCTRL_LIGHTING()) > 0);
        byte[] lighting = await(Ex_IOCTRL_LIGHTING.IOTYPE_SET_LIGHTING_RESP);
        assertEquals(18, lighting[2]);
        assertEquals(30, lighting[3]);
        assertEquals(6, lighting[4]);

        // setDevicePassword returns the new view password, and once its reply arrives the camera
        // holds that password.
        assertEquals("newview", helper.setDevicePassword(ADMIN_PWD, "newview", VIEW_PWD));
        await(22);
        assertEquals("newview", camera.viewPassword);
    }
}
