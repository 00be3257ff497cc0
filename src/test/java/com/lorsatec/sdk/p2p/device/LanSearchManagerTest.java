/*
 * Runs LanSearchManager searches while LanTestNet answers for the given device IDs, and queues
 * each list passed to the search listener. One test checks that each camera is listed once with
 * its own IP. The other checks that a stopped search reports nothing and that a search with no
 * answers reports an empty list.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LAN search against stand-in cameras in the tests' own network namespace. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchManagerTest {
    private static final String CAM_A = "ABCD-123456-ABCDE", CAM_B = "WXYZ-654321-WXYZA";

    private final LanSearchManager manager = new LanSearchManager();
    private final BlockingQueue<LinkedList<SearchLAN_Result>> reports = new LinkedBlockingQueue<>();

    @Test
    public void findsEachCameraOnceWithItsIp() throws Exception {
        manager.setOnSearchListener(reports::add);
        try (LanTestNet net = LanTestNet.start(CAM_A, CAM_B)) {
            // The results arrive as one list, polled here for up to ten seconds.
            manager.startSearch(400);
            LinkedList<SearchLAN_Result> found = reports.poll(10, TimeUnit.SECONDS);
            assertNotNull(found);
            // Each camera answers twice; the search lists it once.
            assertEquals(2, found.size());
            // The report order is not fixed, so the two results are matched by device ID.
            SearchLAN_Result a = found.get(0).getDevId().equals(CAM_A) ? found.get(0) : found.get(1);
            SearchLAN_Result b = a == found.get(0) ? found.get(1) : found.get(0);
            assertEquals(CAM_A, a.getDevId());
            assertEquals(LanTestNet.cameraIp(0), ipOf(a));
            assertEquals(CAM_B, b.getDevId());
            assertEquals(LanTestNet.cameraIp(1), ipOf(b));
        }
    }

    @Test
    public void stoppedSearchReportsNothingAndSilenceGivesEmptyList() throws Exception {
        manager.setOnSearchListener(reports::add);
        try (LanTestNet net = LanTestNet.start()) {
            manager.startSearch(300);
            manager.stopSearch();
            // A new search may start at once; it runs after the stopped one and reports alone.
            manager.startSearch(300);
            LinkedList<SearchLAN_Result> found = reports.poll(10, TimeUnit.SECONDS);
            assertNotNull(found);
            assertTrue(found.isEmpty());
            // Nothing else arrives within 500 ms, which shows that the stopped search never
            // reported.
            assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Reads the private ip field by reflection so it can be compared with the address LanTestNet
     * gave each camera.
     */
    private static String ipOf(SearchLAN_Result result) throws Exception {
        Field ip = SearchLAN_Result.class.getDeclaredField("ip");
        ip.setAccessible(true);
        return (String) ip.get(result);
    }
}
