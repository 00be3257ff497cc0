/*
 * Checks which id DeviceUniqueID saves in preferences, and when. It saves the IMEI set on the
 * shadowed TelephonyManager, or otherwise the MAC of an interface named wlan0, stored in
 * uppercase. Once a type is saved, a later IMEI leaves it alone. With neither, nothing is saved
 * until a Wi-Fi enabled broadcast makes it try again. The MAC test builds a real wlan0 with the ip
 * command, so it needs root, and tearDown deletes that interface after every test.
 */
package com.lorsatec.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.p2p.device.LanTestNet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's unique id, IMEI first, else the Wi-Fi MAC. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUniqueIDTest {
    private static final String IMEI = "356938035643809";
    private final Context context = RuntimeEnvironment.getApplication();

    private void setImei(String imei) {
        // Sets the IMEI that the shadowed telephony service reports to the code under test.
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    /** Gives this machine a wlan0 with this MAC: a veth with an address, so that Java lists it. Needs root. */
    private void wlan0(String mac) throws Exception {
        tearDown(); // left over by a run that was killed
        // Each ip call must exit with 0; the peer end made here is the one tearDown deletes.
        assertEquals(0, LanTestNet.run("ip", "link", "add", "wlan0", "address", mac, "type", "veth", "peer", "name", "wlan0peer"));
        assertEquals(0, LanTestNet.run("ip", "addr", "add", "10.213.8.1/32", "dev", "wlan0"));
    }

    @After
    public void tearDown() throws Exception {
        // The exit status is ignored, so tearDown also passes in a test that made no pair.
        LanTestNet.run("ip", "link", "del", "wlan0peer"); // takes the test's wlan0 with it
    }

    @Test
    public void savesTheImeiWhenThePhoneHasOne() {
        setImei(IMEI);
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_IMEI, new MainHelper(context).getUniqueIdType());
        assertEquals(IMEI, new DeviceUniqueID(context).getPreference(DeviceUniqueID.KEY_UNIQUE_ID));
    }

    @Test
    public void savesTheWifiMacWithoutImeiAndKeepsItOnceSaved() throws Exception {
        wlan0("02:11:22:33:44:5a");
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_MAC, new MainHelper(context).getUniqueIdType());
        // Saved in uppercase, though the MAC was given in lowercase.
        assertEquals("02:11:22:33:44:5A", new DeviceUniqueID(context).getPreference(DeviceUniqueID.KEY_UNIQUE_ID));

        setImei(IMEI);
        // A fresh instance, created after the IMEI appears, still reads the saved MAC type and
        // value.
        DeviceUniqueID later = new DeviceUniqueID(context);
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_MAC, later.getPreference(DeviceUniqueID.KEY_UNIQUE_ID_TYPE));
        assertEquals("02:11:22:33:44:5A", later.getPreference(DeviceUniqueID.KEY_UNIQUE_ID));
    }

    @Test
    public void withNeitherSavesNothingAndTriesAgainWhenWifiComesOn() {
        DeviceUniqueID id = new DeviceUniqueID(context);
        // Neither an IMEI nor wlan0 exists here, so no type is saved.
        assertNull(id.getPreference(DeviceUniqueID.KEY_UNIQUE_ID_TYPE));

        setImei(IMEI);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Idling the main looper delivers the broadcast; only after that is the IMEI saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMEI, id.getPreference(DeviceUniqueID.KEY_UNIQUE_ID));
    }
}
