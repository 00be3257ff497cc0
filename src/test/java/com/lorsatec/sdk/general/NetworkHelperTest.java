package com.lorsatec.sdk.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final NetworkHelper helper = new NetworkHelper(app);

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

    private int saved(String quotedSsid, int status) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = quotedSsid;
        conf.status = status;
        return wifi.addNetwork(conf);
    }

    /** On Wi-Fi network netId with the given SSID and, unless null, IP address. */
    static void onWifi(String ssid, int netId, String ip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        if (ip != null)
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    @Test
    public void findsCameraSoftApAndJoinsIt() throws Exception {
        scan("Home", "CAM_1234");
        assertEquals(1, helper.scanSoftAP("CAM_"));
        String ssid = helper.geWifiScanResultList().get(0).SSID;
        int id = helper.SSID_Enable(ssid, "secret");
        WifiConfiguration conf = shadowOf(wifi).getWifiConfiguration(id);
        assertEquals("\"CAM_1234\"", conf.SSID);
        assertEquals("\"secret\"", conf.preSharedKey);
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        onWifi("CAM_1234", id, "192.168.1.5");
        assertTrue(helper.alreadyLinkedSSID(ssid));
    }

    @Test
    public void scanFilterKeepsPrefixMatchesForRemoval() {
        scan();
        assertEquals(-1, helper.scanSoftAP("CAM_"));
        scan("Home");
        assertEquals(0, helper.scanSoftAP("CAM_"));
        int home = saved("\"Home\"", WifiConfiguration.Status.ENABLED);
        int cam = saved("\"CAM_1\"", WifiConfiguration.Status.ENABLED);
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
        assertEquals("Home", helper.getCurrentSSID());
        assertFalse(helper.alreadyLinkedSSID("Home"));
        onWifi("Home", 7, "192.168.1.5");
        assertEquals("192.168.1.5", helper.getIpAddressByString());
        assertTrue(helper.alreadyLinkedSSID("Home"));
        wifi.setWifiEnabled(false);
        assertFalse(helper.alreadyLinkedSSID("Home"));

        scan("\"Quoted\"");
        assertEquals("[\"Quoted\"]", helper.getSecurityCapabilities("Quoted"));
        assertEquals("", helper.getSecurityCapabilities("Missing"));
        int off = saved("\"Off\"", WifiConfiguration.Status.DISABLED);
        assertTrue(helper.checkSsidDisabled("Off"));
        assertFalse(helper.checkSsidDisabled("\"Off\""));
    }

    @Test
    public void joinTakesRawHexKeyAndSavedNetworkOnlyIfSaved() {
        assertFalse(helper.savedSSID_Enable("Cam"));
        String hexKey = "0123456789abcdef0123456789ABCDEF0123456789abcdef0123456789ABCDEF";
        int id = helper.SSID_Enable("Cam", hexKey);
        assertEquals(hexKey, shadowOf(wifi).getWifiConfiguration(id).preSharedKey);
        assertTrue(helper.savedSSID_Enable("Cam"));
        wifi.setWifiEnabled(false);
        assertEquals(-1, helper.SSID_Enable("Other", "secret"));
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void savesHomeNetworkButNotCameraApAndRestoresIt() throws Exception {
        int[] type = {-1};
        assertEquals(-1, helper.saveNetworkStatus("CAM_", "AGORA_"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NetworkInformation.Companion.isNetworkAvailable(app, type));
        onWifi("Home", 7, "192.168.1.5");
        assertTrue(NetworkInformation.Companion.isNetworkAvailable(app, type));
        assertEquals(ConnectivityManager.TYPE_WIFI, type[0]);
        assertEquals(7, helper.saveNetworkStatus("CAM_", "AGORA_"));
        onWifi("AGORA_1", 8, "192.168.1.5");
        assertEquals(-1, helper.saveNetworkStatus("CAM_", "AGORA_"));

        assertFalse(helper.restoreNetworkStatus(-1));
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertTrue(helper.restoreNetworkStatus(7));
        assertEquals(7, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void mobileDataAndSmartNetworkSwitchState() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setDataEnabled(true);
        // ConnectivityManager asks the default data subscription's manager.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        assertFalse(NetworkHelper.mobileDataEnabled(app));
        assertFalse(NetworkInformation.Companion.isMobileDataEnabled(app));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertTrue(NetworkHelper.mobileDataEnabled(app));
        assertTrue(NetworkInformation.Companion.isMobileDataEnabled(app));
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 0);
        assertFalse(NetworkHelper.mobileDataEnabled(app));

        // No setting and no framework default: unknown.
        assertEquals(-1, NetworkInformation.Companion.getSmartNetworkSwitchStatus(app));
        assertFalse(NetworkHelper.isPoorNetworkAvoidanceEnabled(app));
        Settings.Global.putInt(app.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
        assertEquals(1, NetworkInformation.Companion.getSmartNetworkSwitchStatus(app));
        assertTrue(NetworkHelper.isPoorNetworkAvoidanceEnabled(app));
        // Its name would come from the settings app, which is not installed.
        assertFalse(NetworkInformation.Companion.isSmartNetworkSwitchControlSupported(app));
        assertEquals(NetworkHelper.UNKNOW_NAME, helper.getAutoNetWorkSwitchName());
    }

    @Test
    public void settingsIntentsOnlyWhenSomethingHandlesThem() {
        assertNull(NetworkHelper.showAdvancedWifiIfAvailable(app));
        assertNull(NetworkHelper.getMobileDataIntent(app));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.settings";
        handler.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_IP_SETTINGS), handler);
        assertEquals(Settings.ACTION_WIFI_IP_SETTINGS, NetworkHelper.showAdvancedWifiIfAvailable(app).getAction());
    }
}
