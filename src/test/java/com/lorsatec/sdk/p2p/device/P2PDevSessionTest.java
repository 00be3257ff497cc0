/*
 * Connects a P2PDev built from a saved camera row to the StubCamera server and checks the state
 * codes reported through updateAVInfo, in the order they arrive. A wrong view password gives 5001
 * then 5003. A DID the server does not know gives 5001 then 5004. Stopping the server after a
 * connection gives 5006.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session's states: login refused, camera not there, a dropped link. */
@RunWith(RobolectricTestRunner.class)
public class P2PDevSessionTest extends StubCameraSession {

    @Test
    public void wrongViewPasswordIsRefused() throws Exception {
        savedDevice(DID, "guess").connect();
        assertEquals(5001, nextState());
        assertEquals(5003, nextState());
        assertFalse(device.isConnect());
    }

    @Test
    public void unknownCameraIsNotThere() throws Exception {
        savedDevice("CGSN-999999-ZZZZZ", VIEW_PWD).connect();
        assertEquals(5001, nextState());
        assertEquals(5004, nextState());
    }

    @Test
    public void droppedLinkIsReportedAndStopsSending() throws Exception {
        connected();
        server.stop();
        assertEquals(5006, nextState());
        // The drop also arrives as an IO control message of type 5006, not only as a state.
        await(5006);
        assertFalse(device.isConnect());
        // Nothing is sent any more: the password stays the old one.
        assertEquals(VIEW_PWD, new SettingAdvancedHelper(device).setDevicePassword(ADMIN_PWD, "new", VIEW_PWD));
    }
}
