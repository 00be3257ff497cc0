/*
 * Checks that auto-login settings stored per device ID through AutoLoginPreferenceHelper are read
 * back by LiveViewHelper and cleared by SettingAdvancedHelper, and that clearing one device leaves
 * another device's entry as it was.
 */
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
        // Two device IDs are stored so that cancelling the first can be shown to leave the
        // second's password intact.
        AutoLoginPreferenceHelper.setAutoLogin(c, "DID-1", true, "pw");
        AutoLoginPreferenceHelper.setAutoLogin(c, "DID-2", true, "other");
        // One file per DID, the password in Base64
        assertEquals("cHc=\n", c.getSharedPreferences("AUTO_LOGIN_REFERENCE_FILE_DID-1", 0).getString("AdminPassword", ""));
        LiveViewHelper live = new LiveViewHelper(c, new P2PDev());
        assertTrue(live.getFlagAutoLoginStatus(c, "DID-1"));
        assertEquals("pw", live.getAdminPassword(c, "DID-1"));
        new SettingAdvancedHelper().cancelAutoLogin(c, "DID-1");
        assertFalse(new SettingAdvancedHelper().getFlagAutoLoginStatus(c, "DID-1"));
        assertNull(live.getAdminPassword(c, "DID-1"));
        assertEquals("other", live.getAdminPassword(c, "DID-2"));
        // Storing a null password for an enabled device makes getAdminPassword return null instead
        // of the earlier value.
        AutoLoginPreferenceHelper.setAutoLogin(c, "DID-2", true, null);
        assertNull(live.getAdminPassword(c, "DID-2"));
    }
}
