/*
 * Builds SupportedSensorManager from two lists of type codes and checks that each list turns on
 * exactly its three or six sensor types and none of the other list's. The first list repeats 0x10
 * and still yields only its three types.
 */
package com.lorsatec.sdk.p2p.device.sensor;

import static org.junit.Assert.*;

import org.junit.Test;

public class SupportedSensorManagerTest {
    @Test
    public void supportsOnlyTheListedTypeCodes() {
        SupportedSensorInterface s = new SupportedSensorManager(new byte[] {0x10, 0x28, 0x10, 0x7F, 0x25});
        assertTrue(s.isSupportMagnetic() && s.isSupportDoorchime() && s.isSupportIndoorSiren());
        assertFalse(s.isSupportPir() || s.isSupportRemote() || s.isSupportPowerSwitch() || s.isSupportSmokeDetector()
                || s.isSupportButton() || s.isSupportTag());
        s = new SupportedSensorManager(new byte[] {0x11, 0x16, 0x26, 0x37, 0x15, 0x19});
        assertTrue(s.isSupportPir() && s.isSupportRemote() && s.isSupportPowerSwitch() && s.isSupportSmokeDetector()
                && s.isSupportButton() && s.isSupportTag());
        assertFalse(s.isSupportMagnetic() || s.isSupportDoorchime() || s.isSupportIndoorSiren());
    }
}
