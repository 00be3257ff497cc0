package com.lorsatec.sdk.push;

import static com.lorsatec.sdk.p2p.device.StubCameraSession.saveCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lorsatec.sdk.activity.helper.MainHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PushServer;

/** Push registration with the stand-in push server, as ActivityMain starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushServerRegistrationTest {
    private final PushServer server = new PushServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The requests run in order on the test thread instead of the pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersAndMapsSavedCamerasOncePerDayUntilTheListChanges() {
        saveCamera(context, "Front door", "ABCD-123456-ABCDE");
        saveCamera(context, "Garden", "WXYZ-654321-WXYZA");

        // No IMEI and no wlan0 here: no unique id is saved yet, as while waiting for Wi-Fi.
        MainHelper helper = new MainHelper(context);
        assertNull(helper.getUniqueIdType());
        helper.regGCM(server.url());
        // The token task calls back on the main looper, as on a phone.
        ShadowLooper.idleMainLooper();
        String token = ServerUtilities.regId;
        assertEquals(Collections.singleton(token), server.getRegisteredTokens());
        Map<String, String> mapped = new LinkedHashMap<>();
        mapped.put("ABCD-123456-ABCDE", "Front door");
        mapped.put("WXYZ-654321-WXYZA", "Garden");
        assertEquals(mapped, server.getMapping(token));
        assertEquals(2, server.getRequestCount());

        // Within a day both cached flags hold: nothing is sent.
        new MainHelper(context).regGCM(server.url());
        ShadowLooper.idleMainLooper();
        assertEquals(2, server.getRequestCount());

        // A new camera list is mapped again, without a new client registration.
        saveCamera(context, "Garage", "EFGH-111111-EFGHI");
        new MainHelper(context).regGCM(server.url());
        ShadowLooper.idleMainLooper();
        assertEquals(3, server.getRequestCount());
        mapped.put("EFGH-111111-EFGHI", "Garage");
        assertEquals(mapped, server.getMapping(token));
    }
}
