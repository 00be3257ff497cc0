/*
 * Starts ActivityMain as it would start after the splash. A local PushServer's URL is saved in the
 * settings, two cameras are saved and an IMEI is set. The test checks three things. The list shows
 * the camera names in saved order. The push registration maps both ids to their names under the
 * token that ServerUtilities keeps. Tapping the second row starts ActivitySettingAdvanced with
 * that camera's id.
 */
package com.velvalia.main;

import static com.lorsatec.sdk.p2p.device.StubCameraSession.saveCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.push.ServerUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Test
    public void mainListsTheSavedCamerasRegistersThemForPushAndOpensTheTappedOne() throws Exception {
        PushServer server = new PushServer();
        server.start();
        // The server is stopped in finally, even when an assertion fails.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // As after the splash: the phone state permission held, the push server set.
            shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
            // commit writes the URL before the activity is built, so the activity reads this
            // value.
            app.getSharedPreferences(ActivityMain.SETTINGS, Context.MODE_PRIVATE).edit()
                    .putString("push_server_url", server.url()).commit();
            saveCamera(app, "Door", "ABCD-123456-EFGHI");
            saveCamera(app, "Garden", "ABCD-654321-JKLMN");

            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            ListView list = (ListView) main.findViewById(R.id.listViewCameras);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Door", list.getAdapter().getItem(0));
            assertEquals("Garden", list.getAdapter().getItem(1));

            Map<String, String> expected = new LinkedHashMap<String, String>();
            expected.put("ABCD-123456-EFGHI", "Door");
            expected.put("ABCD-654321-JKLMN", "Garden");
            // Polls up to 200 times at 50 ms, about 10 s in all. Each round idles the main looper
            // so the registration's callbacks run, and polling stops once the mapping and the
            // token are both on the server.
            for (int i = 0; i < 200 && !(expected.equals(server.getMapping(ServerUtilities.regId))
                    && server.getRegisteredTokens().contains(ServerUtilities.regId)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expected, server.getMapping(ServerUtilities.regId));
            assertTrue(server.getRegisteredTokens().contains(ServerUtilities.regId));

            // Position 1 is Garden, the second saved camera.
            list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
            // Reads the started intent instead of running the next activity.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ActivitySettingAdvanced.class.getName(), next.getComponent().getClassName());
            assertEquals("ABCD-654321-JKLMN", next.getStringExtra(ActivityMain.EXTRA_DID));
        } finally {
            server.stop();
        }
    }
}
