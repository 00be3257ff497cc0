/*
 * Uses LiveViewHelper and MainHelper together on one connected device. Arming with a wrong
 * password is refused and leaves the camera disarmed, while arming with the admin password
 * succeeds. After setAdminPassword, only the new password is used to disarm. Each set or get sends
 * a request, and the test feeds the awaited answer back into the helper before querying it. The
 * test ends with the siren settings and with the arm function hidden once the camera reports 720p.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.activity.helper.LiveViewHelper;
import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arm and disarm with the admin password, siren settings, when the arm function shows. */
@RunWith(RobolectricTestRunner.class)
public class ArmSettingTest extends StubCameraSession {

    @Test
    public void armsOnlyWithTheAdminPassword() throws Exception {
        P2PDev dev = connected();
        LiveViewHelper live = new LiveViewHelper(context, dev);
        MainHelper main = new MainHelper(context);
        Ex_IOCTRL_ArmSetting arm = main.getEx_IOCTRL_ArmSetting(dev);
        assertTrue(live.isShowArmFunction(dev));

        live.setArmSetting(true, "wrong");
        live.setArmSettingStatus(await(Ex_IOCTRL_ArmSetting.SET_ARM_SETTING_RESP));
        assertFalse(live.isPasswordAuthorized());
        main.getArmSettingStatus(arm);
        // The GET answer, not the SET result, shows whether the camera is armed.
        main.setArmSettingStatus(arm, await(Ex_IOCTRL_ArmSetting.GET_ARM_SETTING_RESP));
        assertFalse(main.isArmEnable(arm));

        live.setArmSetting(true, ADMIN_PWD);
        live.setArmSettingStatus(await(Ex_IOCTRL_ArmSetting.SET_ARM_SETTING_RESP));
        assertTrue(live.isPasswordAuthorized());
        main.getArmSettingStatus(arm);
        main.setArmSettingStatus(arm, await(Ex_IOCTRL_ArmSetting.GET_ARM_SETTING_RESP));
        assertTrue(main.isArmEnable(arm));

        // A changed admin password is the one that disarms.
        SettingAdvancedHelper settings = new SettingAdvancedHelper(dev);
        settings.setAdminPassword("admin", "admin2");
        // Waits for the camera's type 50 answer to the password change before using the new
        // password.
        await(50);
        live.setArmSetting(false, "admin2");
        live.setArmSettingStatus(await(Ex_IOCTRL_ArmSetting.SET_ARM_SETTING_RESP));
        assertTrue(live.isPasswordAuthorized());

        settings.changeSirenSetting(120, 3);
        settings.setArmSettingData(await(Ex_IOCTRL_ArmSetting.SET_SIREN_SETTING_RESP));
        // After changeSirenSetting(120, 3), the helper reads the answer as positions 3 and 2.
        assertEquals(3, settings.getSirenDuringPosition());
        assertEquals(2, settings.getSirenVolumePosition());

        // At 720p the arm function is hidden, whatever the security flag says.
        camera.maxVideoMode = "720p";
        // Sends a new device-info request; its answer, of type 84, carries the 720p mode.
        settings.getDeviceInfoFromRemoteSite();
        await(84);
        assertFalse(main.isShowArmFunction(dev));
    }
}
