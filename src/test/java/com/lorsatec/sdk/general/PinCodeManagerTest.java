/*
 * Checks that the PIN code and the lock-at-start flag set through one PinCodeManager are seen by a
 * new instance on the same context. Only the exact stored PIN matches, and null never does.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinCodeManagerTest {
    @Test
    public void pinLockIsKeptForTheNextStart() {
        Context c = RuntimeEnvironment.getApplication();
        PinCodeManager first = new PinCodeManager();
        assertTrue(first.isPinCodeNull(c));
        first.setPinCode(c, "1234");
        first.setLockWhenStarting(c, true);

        PinCodeManager next = new PinCodeManager();
        assertTrue(next.isLockWhenStarting(c));
        assertFalse(next.isPinCodeNull(c));
        assertTrue(next.equalsPinCode(c, "1234"));
        assertFalse(next.equalsPinCode(c, "4321"));
        assertFalse(next.equalsPinCode(c, null));
    }
}
