/*
 * Turns the camera's notification setting on with language 3, then off again. After each change it
 * reads the setting back by feeding the GET answer to setData.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's push notification setting. */
@RunWith(RobolectricTestRunner.class)
public class ApnsServerPushTest extends StubCameraSession {

    @Test
    public void setsAndReadsTheNotificationSetting() throws Exception {
        EX_IOCTRL_APNS_SERVER_PUSH push = new EX_IOCTRL_APNS_SERVER_PUSH(connected());
        push.setNotification(true, 3);
        await(EX_IOCTRL_APNS_SERVER_PUSH.SET_APNS_SERVER_PUSH_RESP);
        // getNotification sends the read request and returns a positive value; the answer arrives
        // separately as GET_APNS_SERVER_PUSH_RESP.
        assertTrue(push.getNotification() > 0);
        push.setData(await(EX_IOCTRL_APNS_SERVER_PUSH.GET_APNS_SERVER_PUSH_RESP));
        assertTrue(push.getNotifyEnable());
        assertEquals(3, push.getNotificationLanguage());

        push.setNotification(false, 3);
        await(EX_IOCTRL_APNS_SERVER_PUSH.SET_APNS_SERVER_PUSH_RESP);
        // Its result is not checked this time, only the content of the answer.
        push.getNotification();
        push.setData(await(EX_IOCTRL_APNS_SERVER_PUSH.GET_APNS_SERVER_PUSH_RESP));
        assertFalse(push.getNotifyEnable());
    }
}
