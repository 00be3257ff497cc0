package com.lorsatec.sdk.activity.helper;

import static org.junit.Assert.*;

import android.content.Context;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginHelpersTest {
    @Test
    public void liveViewReadsAutoLoginAndSettingsCancelIt() {
        Context c = RuntimeEnvironment.getApplication();
        AutoLoginPreferenceHelper.setAutoLogin(c, "DID-1", true, "admin!");
        LiveViewHelper live = new LiveViewHelper(c, new P2PDev());
        assertTrue(live.getFlagAutoLoginStatus(c, "DID-1"));
        assertEquals("admin!", live.getAdminPassword(c, "DID-1"));

        SettingAdvancedHelper settings = new SettingAdvancedHelper();
        assertTrue(settings.getFlagAutoLoginStatus(c, "DID-1"));
        settings.cancelAutoLogin(c, "DID-1");
        assertFalse(live.getFlagAutoLoginStatus(c, "DID-1"));
        assertNull(live.getAdminPassword(c, "DID-1"));
    }
}
