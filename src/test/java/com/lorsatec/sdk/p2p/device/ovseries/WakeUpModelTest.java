/*
 * Puts the camera to sleep with wake pattern WAKE-7 before each test, then runs WakeUpModel with
 * the right pattern or a wrong one. With WAKE-7 the device reports 5001 then 5002 and connects.
 * With WAKE-8, each of three tries reports 5001 then 5005, the model's handler thread ends and the
 * camera stays asleep.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Waking a sleeping stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpModelTest extends StubCameraSession {

    @Before
    public void fallAsleep() {
        camera.wakeUpPattern = "WAKE-7";
        camera.asleep = true;
    }

    @Test
    public void itsPatternWakesTheCamera() throws Exception {
        new WakeUpModel(savedDevice(DID, VIEW_PWD), "WAKE-7").run();
        assertEquals(5001, nextState());
        assertEquals(5002, nextState());
        assertFalse(camera.asleep);
        assertTrue(device.isConnect());
    }

    @Test
    public void wrongPatternStopsAfterThreeTries() throws Exception {
        WakeUpModel model = new WakeUpModel(savedDevice(DID, VIEW_PWD), "WAKE-8");
        model.run();
        for (int i = 0; i < 3; i++) {
            assertEquals(5001, nextState());
            assertEquals(5005, nextState());
        }
        // Waits at most 2 s; a thread still alive would mean the model did not stop after its
        // three tries.
        model.handlerThread.join(2000);
        assertFalse(model.handlerThread.isAlive());
        assertTrue(camera.asleep);
    }
}
