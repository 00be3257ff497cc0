/*
 * Tests NetworkHelper, WifiHelper and the NetworkInformation and WifiInformation companions
 * against Robolectric's shadowed Wi-Fi, connectivity, telephony, settings and package services.
 * Helper methods set scan results, saved networks and the current Wi-Fi connection. The test class
 * is itself the WifiHelper listener and queues each connect outcome into results for polling.
 * WifiHelper.connect works off the test thread, so tests first wait for its join request on the
 * shadow, then send connectivity broadcasts and drain the main looper to deliver outcomes.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiAndNetworkTest implements WifiHelper.Listener {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final NetworkHelper helper = new NetworkHelper(app);
    /** 0 on success, else the failure status */
    private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    /**
     * Each result's capabilities string is its SSID in brackets, so getSecurityCapabilities shows
     * which result it matched.
     */
    private void scan(String... ssids) {
        ArrayList<ScanResult> found = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.capabilities = "[" + ssid + "]";
            found.add(r);
        }
        shadowOf(wifi).setScanResults(found);
    }

    /**
     * Saves a network with its SSID in double quotes, the form the platform stores, and returns
     * the id given by addNetwork.
     */
    private int saved(String ssid, int status, int priority) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        conf.status = status;
        conf.priority = priority;
        return wifi.addNetwork(conf);
    }

    /** On Wi-Fi network netId named ssid, with ip unless null. */
    private void onWifi(String ssid, int netId, String ip) throws Exception {
        // Both the WifiInfo and an active connected Wi-Fi NetworkInfo are set, so WifiManager and
        // ConnectivityManager report the same connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        if (ip != null)
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    @Test
    public void findsCameraSoftApAndJoinsIt() throws Exception {
        scan("Home", "CAM_1234");
        // Only CAM_1234 has the prefix; scanSoftAP returns how many results it kept, and
        // geWifiScanResultList holds them.
        assertEquals(1, helper.scanSoftAP("CAM_"));
        String ssid = helper.geWifiScanResultList().get(0).SSID;
        // SSID_Enable saves a configuration with quoted SSID and key, enables it, and returns its
        // network id.
        int id = helper.SSID_Enable(ssid, "secret");
        WifiConfiguration conf = shadowOf(wifi).getWifiConfiguration(id);
        assertEquals("\"CAM_1234\" \"secret\"", conf.SSID + " " + conf.preSharedKey);
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        onWifi("CAM_1234", id, "192.168.1.5");
        // alreadyLinkedSSID takes the bare SSID.
        assertTrue(helper.alreadyLinkedSSID(ssid));
    }

    @Test
    public void scanFilterKeepsPrefixMatchesForRemoval() {
        // Null and empty scan results both give -1, which differs from the 0 given by a scan with
        // no match.
        shadowOf(wifi).setScanResults(null);
        assertEquals(-1, helper.scanSoftAP("CAM_"));
        assertFalse(helper.removeSsidFromSavedList("CAM_1"));
        scan();
        assertEquals(-1, helper.scanSoftAP("CAM_"));
        scan("Home");
        assertEquals(0, helper.scanSoftAP("CAM_"));
        // Both CAM_ results pass the filter, giving 2, while the saved Home network is filtered
        // out.
        int home = saved("Home", 0, 0), cam = saved("CAM_1", 0, 0);
        scan("CAM_1", "Home", "CAM_2");
        assertEquals(2, helper.scanSoftAP("CAM_"));
        // Only what the filter left can be removed.
        assertFalse(helper.removeSsidFromSavedList("Home"));
        assertTrue(helper.removeSsidFromSavedList("CAM_1"));
        assertNull(shadowOf(wifi).getWifiConfiguration(cam));
        assertNotNull(shadowOf(wifi).getWifiConfiguration(home));
    }

    @Test
    public void ssidsMatchQuotedOrBareAndNeedAnIpToCountAsLinked() throws Exception {
        onWifi("Home", 7, null);
        // Without an IP, a matching SSID does not count as linked.
        assertFalse(helper.alreadyLinkedSSID("Home"));
        onWifi("Home", 7, "192.168.1.5");
        assertEquals("192.168.1.5", helper.getIpAddressByString());
        assertTrue(helper.alreadyLinkedSSID("Home"));
        // With Wi-Fi disabled, the same connection no longer counts as linked.
        wifi.setWifiEnabled(false);
        assertFalse(helper.alreadyLinkedSSID("Home"));

        scan("\"Quoted\"");
        // A scan result whose SSID is stored in quotes is found by its bare name.
        assertEquals("[\"Quoted\"]", helper.getSecurityCapabilities("Quoted"));
        saved("Off", WifiConfiguration.Status.DISABLED, 0);
        // checkSsidDisabled matches the bare name against the quoted saved SSID; passing the name
        // already quoted does not match.
        assertTrue(helper.checkSsidDisabled("Off"));
        assertFalse(helper.checkSsidDisabled("\"Off\""));
    }

    @Test
    public void joinTakesRawHexKeyAndSavedNetworkOnlyIfSaved() {
        assertFalse(helper.savedSSID_Enable("Cam"));
        // A 64-hex-digit key is stored as given, without the quotes a passphrase gets.
        String hexKey = "0123456789abcdef0123456789ABCDEF0123456789abcdef0123456789ABCDEF";
        int id = helper.SSID_Enable("Cam", hexKey);
        assertEquals(hexKey, shadowOf(wifi).getWifiConfiguration(id).preSharedKey);
        // savedSSID_Enable is false until a configuration for the SSID has been saved.
        assertTrue(helper.savedSSID_Enable("Cam"));
        wifi.setWifiEnabled(false);
        // With Wi-Fi off, SSID_Enable returns -1 and adds nothing, leaving only Cam's
        // configuration.
        assertEquals(-1, helper.SSID_Enable("Other", "secret"));
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void savesHomeNetworkButNotCameraApAndRestoresIt() throws Exception {
        // saveNetworkStatus returns -1 off Wi-Fi or when the current SSID starts with either
        // prefix, and otherwise returns the current network id.
        assertEquals(-1, helper.saveNetworkStatus("CAM_", "AGORA_")); // on mobile data
        onWifi("Home", 7, "192.168.1.5");
        assertEquals(7, helper.saveNetworkStatus("CAM_", "AGORA_"));
        onWifi("AGORA_1", 8, "192.168.1.5");
        assertEquals(-1, helper.saveNetworkStatus("CAM_", "AGORA_"));

        // restoreNetworkStatus declines -1 and re-enables a real saved id.
        assertFalse(helper.restoreNetworkStatus(-1));
        assertTrue(helper.restoreNetworkStatus(7));
        assertEquals(7, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void mobileDataAndSmartNetworkSwitchState() {
        NetworkInformation.Companion info = NetworkInformation.Companion;
        ContentResolver settings = app.getContentResolver();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Data enabled and the mobile_data setting on are not enough while no SIM is present.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setDataEnabled(true);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        Settings.Global.putInt(settings, "mobile_data", 1);
        assertFalse(NetworkHelper.mobileDataEnabled(app));
        assertFalse(info.isMobileDataEnabled(app));
        // With a ready GSM SIM, both checks report mobile data as enabled.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertTrue(NetworkHelper.mobileDataEnabled(app));
        assertTrue(info.isMobileDataEnabled(app));
        // No setting and no framework default: unknown.
        assertEquals(-1, info.getSmartNetworkSwitchStatus(app));
        assertFalse(NetworkHelper.isPoorNetworkAvoidanceEnabled(app));
        // Once the setting is 1, both readers report the poor-network switch as on.
        Settings.Global.putInt(settings, "wifi_watchdog_poor_network_test_enabled", 1);
        assertEquals(1, info.getSmartNetworkSwitchStatus(app));
        assertTrue(NetworkHelper.isPoorNetworkAvoidanceEnabled(app));
        // The settings app that names it is missing.
        assertFalse(info.isSmartNetworkSwitchControlSupported(app));
    }

    @Test
    public void settingsIntentsOnlyWhenSomethingHandlesThem() {
        // Both return null while no activity resolves their intent; once a resolver exists for the
        // Wi-Fi IP settings action, that intent is returned.
        assertNull(NetworkHelper.showAdvancedWifiIfAvailable(app));
        assertNull(NetworkHelper.getMobileDataIntent(app));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_IP_SETTINGS),
                new ResolveInfo());
        assertEquals(Settings.ACTION_WIFI_IP_SETTINGS, NetworkHelper.showAdvancedWifiIfAvailable(app).getAction());
    }

    /**
     * Starts a WifiHelper join to ssid with a fixed key and reports outcomes to this test.
     */
    private WifiHelper connect(String ssid) {
        WifiHelper h = new WifiHelper(app);
        h.setListener(this);
        h.connect(ssid, "secret");
        return h;
    }

    public void onConnectedSuccess() {
        results.add(0);
    }

    public void onConnectedFail(int status) {
        results.add(status);
    }

    /** Waits for connect's thread to ask to reconnect, which the shadow joins at once. */
    private void awaitJoin(WifiHelper h) throws InterruptedException {
        // Polls every 10 ms for up to about five seconds for the shadow's connection to become
        // Cam.
        for (int i = 0; i < 500 && !"\"Cam\"".equals(wifi.getConnectionInfo().getSSID()); i++)
            Thread.sleep(10);
        assertEquals("Cam", h.connectedSsid);
    }

    /**
     * Sends a connectivity change, runs the main looper so the receiver handles it, then waits up
     * to 100 ms; null means no outcome was reported.
     */
    private Integer connectivityChange() throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return results.poll(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void joinsSsidAndReportsSuccessOnceConnected() throws Exception {
        awaitJoin(connect("Cam"));
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Cam\" \"secret\"", added.SSID + " " + added.preSharedKey);
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Once the connection shows Cam with an IP, the next connectivity change reports success.
        onWifi("Cam", added.networkId, "192.168.1.5");
        assertEquals(Integer.valueOf(0), connectivityChange());
        assertTrue(WifiInformation.isConnectedToSpecificSsid(app, "Cam"));
    }

    @Test
    public void retriesOnceOnAnotherNetworkThenFails() throws Exception {
        awaitJoin(connect("Cam"));
        // The first change on another network reports nothing but asks to join Cam again; the
        // second gives up with CONNECT_FAIL, and a later change reports nothing.
        onWifi("Home", 1, "192.168.1.5");
        assertNull(connectivityChange());
        assertEquals("\"Cam\"", wifi.getConnectionInfo().getSSID()); // asked to join again
        onWifi("Home", 1, "192.168.1.5");
        assertEquals(Integer.valueOf(WifiHelper.ERROR_STATUS_CONNECT_FAIL), connectivityChange());
        assertNull(connectivityChange());
    }

    @Test
    public void pendingJoinEndsOnDisConnectOrFailsAfterTheTimeout() throws Exception {
        WifiHelper h = connect("Cam");
        awaitJoin(h);
        // disConnect silences the first join, and the second connect is accepted even though the
        // first is still pending.
        h.disConnect();
        onWifi("Home", 1, "192.168.1.5");
        h.connect("Cam", "secret"); // not dropped as still pending
        awaitJoin(h);
        // Advancing by the timeout fails the pending join and clears connectedSsid, and only that
        // one failure is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WifiHelper.CONNECT_TIMEOUT_MS));
        assertEquals(Integer.valueOf(WifiHelper.ERROR_STATUS_CONNECT_FAIL), results.poll(5, TimeUnit.SECONDS));
        assertNull(h.connectedSsid);
        assertNull(results.poll(100, TimeUnit.MILLISECONDS)); // the disconnected join stays silent
    }

    @Test
    public void savedEntryGoesAboveOthersOrJoinEndsAtOnce() throws Exception {
        // An already saved Cam is reused rather than added again, and its priority becomes one
        // above the highest saved priority: 5 + 1 = 6.
        saved("Other", 0, 5);
        int cam = saved("Cam", 0, 2);
        awaitJoin(connect("Cam"));
        assertEquals(2, wifi.getConfiguredNetworks().size());
        assertEquals(6, shadowOf(wifi).getWifiConfiguration(cam).priority);

        onWifi("Cam", cam, "192.168.1.5");
        // Connecting to the SSID that is already joined reports success at once.
        connect("Cam");
        assertEquals(Integer.valueOf(0), results.poll(5, TimeUnit.SECONDS));
        // When addNetwork fails, the join ends with ERROR_STATUS_NO_PERMISSION.
        shadowOf(wifi).setAddNetworkFailure();
        connect("New");
        assertEquals(Integer.valueOf(WifiHelper.ERROR_STATUS_NO_PERMISSION), results.poll(5, TimeUnit.SECONDS));
    }
}
