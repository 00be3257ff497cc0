package com.lorsatec.sdk.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginPreferenceHelperTest {
    @Test
    public void eachDidHasItsOwnFileWithBase64Password() {
        Context c = RuntimeEnvironment.getApplication();
        AutoLoginPreferenceHelper.setAutoLogin(c, "A", true, "pw");
        AutoLoginPreferenceHelper.setAutoLogin(c, "B", true, "other");
        AutoLoginPreferenceHelper.setAutoLogin(c, "B", false, null);
        SharedPreferences a = c.getSharedPreferences("AUTO_LOGIN_REFERENCE_FILE_A", 0);
        assertEquals("cHc=\n", a.getString("AdminPassword", null));
        assertEquals("pw", AutoLoginPreferenceHelper.getAdminPassword(c, "A"));
        assertTrue(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(c, "A"));
        // A null password removes the stored one.
        assertNull(AutoLoginPreferenceHelper.getAdminPassword(c, "B"));
        assertFalse(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(c, "B"));
        assertFalse(AutoLoginPreferenceHelper.getFlagAutoLoginStatus(c, "C"));
    }
}
