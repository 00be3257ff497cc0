/*
 * Stores one last push time per package in the shared preferences file PUSH_REFERENCE_FILE_, under
 * that name followed by the package; a package with nothing saved reads 0.
 */
package com.lorsatec.sdk.push.gcm;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPreferenceHelperTest {
    @Test
    public void keepsLastPushTimePerPackageInOneFile() {
        Context c = RuntimeEnvironment.getApplication();
        PushPreferenceHelper.setRecentPushTime(c, "a.b", 1700000000123L);
        assertEquals(1700000000123L, PushPreferenceHelper.getRecentPushTime(c, "a.b"));
        assertEquals(0L, PushPreferenceHelper.getRecentPushTime(c, "a.c"));
        // Reading the file directly pins the file name and key format that the times are stored
        // under.
        assertEquals(1700000000123L,
                c.getSharedPreferences("PUSH_REFERENCE_FILE_", 0).getLong("PUSH_REFERENCE_FILE_a.b", 0));
    }
}
