package com.lorsatec.sdk.general;

import static com.lorsatec.sdk.general.NetworkHelperTest.onWifi;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    /** 0 for success, else the failure status. */
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    private WifiHelper helper() {
        WifiHelper h = new WifiHelper(app);
        h.setListener(new WifiHelper.Listener() {
            public void onConnectedSuccess() {
                results.add(0);
            }

            public void onConnectedFail(int status) {
                results.add(status);
            }
        });
        return h;
    }

    /** Waits until connect's thread has asked to reconnect, which the shadow joins at once. */
    private void awaitJoin(WifiHelper h) throws InterruptedException {
        for (int i = 0; i < 500 && !"\"Cam\"".equals(wifi.getConnectionInfo().getSSID()); i++)
            Thread.sleep(10);
        assertEquals("Cam", h.connectedSsid);
    }

    private Integer connectivityChange() throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return results.poll(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void joinsSsidAndReportsSuccessOnceConnected() throws Exception {
        WifiHelper h = helper();
        h.connect("Cam", "secret");
        awaitJoin(h);
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Cam\"", added.SSID);
        assertEquals("\"secret\"", added.preSharedKey);
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        onWifi("Cam", added.networkId, "192.168.1.5");
        assertEquals(Integer.valueOf(0), connectivityChange());
        assertTrue(WifiInformation.isConnectedToSpecificSsid(app, "Cam"));
    }

    @Test
    public void retriesOnceOnAnotherNetworkThenFails() throws Exception {
        onWifi("Home", 1, "192.168.1.5");
        WifiHelper h = helper();
        h.connect("Cam", "secret");
        awaitJoin(h);
        onWifi("Home", 1, "192.168.1.5");
        assertNull(connectivityChange());
        // The one retry asked to join again.
        assertEquals("\"Cam\"", wifi.getConnectionInfo().getSSID());
        onWifi("Home", 1, "192.168.1.5");
        assertEquals(Integer.valueOf(WifiHelper.ERROR_STATUS_CONNECT_FAIL), connectivityChange());
        assertNull(connectivityChange());
    }

    @Test
    public void savedEntryGoesAbovePriorityOfOthers() throws Exception {
        WifiConfiguration other = new WifiConfiguration();
        other.SSID = "\"Other\"";
        other.priority = 5;
        wifi.addNetwork(other);
        WifiConfiguration cam = new WifiConfiguration();
        cam.SSID = "\"Cam\"";
        cam.priority = 2;
        int camId = wifi.addNetwork(cam);
        WifiHelper h = helper();
        h.connect("Cam", "secret");
        awaitJoin(h);
        assertEquals(2, wifi.getConfiguredNetworks().size());
        assertEquals(6, shadowOf(wifi).getWifiConfiguration(camId).priority);
    }

    @Test
    public void reportsAlreadyJoinedOrMissingPermissionAtOnce() throws Exception {
        onWifi("Cam", 1, "192.168.1.5");
        helper().connect("Cam", "secret");
        assertEquals(Integer.valueOf(0), results.poll(5, TimeUnit.SECONDS));
        shadowOf(wifi).setAddNetworkFailure();
        helper().connect("New", "secret");
        assertEquals(Integer.valueOf(WifiHelper.ERROR_STATUS_NO_PERMISSION), results.poll(5, TimeUnit.SECONDS));
    }
}
