/*
 * Sends one pan-tilt command and two long clicks to the StubCamera server and reads the position
 * it answers with. The position is carried as little-endian shorts at offsets 4 and 6 of each
 * IOCTRL_TYPE_PTZ_COMMAND + 1 answer.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pan and tilt, and a long click that centers the view on the touched point. */
@RunWith(RobolectricTestRunner.class)
public class PTActionTest extends StubCameraSession {

    @Test
    public void movesAndCentersOnLongClick() throws Exception {
        EX_IOCTRL_PTAction pt = new EX_IOCTRL_PTAction(connected());
        assertTrue(pt.sendIOCtrl_PTAction(4, 1) > 0);
        // The command also arrives as a message, with 4 in its first byte.
        assertEquals(4, await(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND)[0]);
        byte[] answer = await(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND + 1);
        assertEquals(1, Packet.byteArrayToShort_Little(answer, 4));

        // Left zone 1 (step 2), bottom zone 4 (down, step 4).
        pt.LongClickToCenter(300, 900, 1000, 1000);
        // The first long click brings two answers, and only the second is checked.
        await(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND + 1);
        answer = await(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND + 1);
        assertEquals(-1, Packet.byteArrayToShort_Little(answer, 4));
        assertEquals(-4, Packet.byteArrayToShort_Little(answer, 6));
        // The middle column is still: only down.
        pt.LongClickToCenter(500, 900, 1000, 1000);
        answer = await(EX_IOCTRL_PTAction.IOCTRL_TYPE_PTZ_COMMAND + 1);
        assertEquals(-1, Packet.byteArrayToShort_Little(answer, 4));
        // The values match running totals: x is 1 - 2 = -1 and then stays put, and y is -4 and
        // then -4 - 4 = -8.
        assertEquals(-8, Packet.byteArrayToShort_Little(answer, 6));
    }
}
