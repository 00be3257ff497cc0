package com.lorsatec.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorsatec.sdk.activity.helper.MainHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the device's unique id, IMEI first, else the Wi-Fi MAC. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUniqueIDTest {
    private static final String IMEI = "356938035643809";
    private final Context context = RuntimeEnvironment.getApplication();

    private void setImei(String imei) {
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    @Test
    public void savesTheImeiWhenThePhoneHasOne() {
        setImei(IMEI);
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_IMEI, new MainHelper(context).getUniqueIdType());
        assertEquals(IMEI, new DeviceUniqueID(context).getPreference(DeviceUniqueID.KEY_UNIQUE_ID));
    }

    @Test
    public void savesTheWifiMacWithoutImeiAndKeepsItOnceSaved() {
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_MAC, new MainHelper(context).getUniqueIdType());
        String mac = new DeviceUniqueID(context).getPreference(DeviceUniqueID.KEY_UNIQUE_ID);

        setImei(IMEI);
        DeviceUniqueID later = new DeviceUniqueID(context);
        assertEquals(DeviceUniqueID.VALUE_UNIQUE_TYPE_MAC, later.getPreference(DeviceUniqueID.KEY_UNIQUE_ID_TYPE));
        assertEquals(mac, later.getPreference(DeviceUniqueID.KEY_UNIQUE_ID));
    }
}
