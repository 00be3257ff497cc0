package com.lorsatec.sdk.push;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.database.DatabaseHelper;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.PushServer;

/** Job 9: push registration with the stand-in push server, as ActivityMain starts it. */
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

    private void saveCamera(String name, String did) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        DatabaseHelper.insert(context, "TabCameras", values);
    }

    @Test
    public void registersAndMapsSavedCamerasOncePerDayUntilTheListChanges() {
        saveCamera("Front door", "ABCD-123456-ABCDE");
        saveCamera("Garden", "WXYZ-654321-WXYZA");

        new MainHelper(context).regGCM(server.url());
        String token = ServerUtilities.regId;
        assertEquals(Collections.singleton(token), server.getRegisteredTokens());
        Map<String, String> mapped = new LinkedHashMap<>();
        mapped.put("ABCD-123456-ABCDE", "Front door");
        mapped.put("WXYZ-654321-WXYZA", "Garden");
        assertEquals(mapped, server.getMapping(token));
        assertEquals(2, server.getRequestCount());

        // Within a day both cached flags hold: nothing is sent.
        new MainHelper(context).regGCM(server.url());
        assertEquals(2, server.getRequestCount());

        // A new camera list is mapped again, without a new client registration.
        saveCamera("Garage", "EFGH-111111-EFGHI");
        new MainHelper(context).regGCM(server.url());
        assertEquals(3, server.getRequestCount());
        mapped.put("EFGH-111111-EFGHI", "Garage");
        assertEquals(mapped, server.getMapping(token));
    }
}
