/*
 * Finds an id for this phone and stores it, with its kind, in the omg_preference SharedPreferences
 * file, where later code reads it through getPreference. The constructor attaches the given
 * context as this Application's base context. If no id type is stored yet, it then tries once to
 * save an IMEI or Wi-Fi MAC id. When neither is available it registers a receiver that retries
 * each time Wi-Fi reports enabled and unregisters itself once an id is stored.
 */
package com.lorsatec.sdk.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUniqueID extends Application {

    public static final String VALUE_UNIQUE_TYPE_MAC = "value_mac";
    public static final String VALUE_UNIQUE_TYPE_IMEI = "value_imei";
    public static final String KEY_UNIQUE_ID = "key_unique_id";
    public static final String KEY_UNIQUE_ID_TYPE = "key_unique_id_type";

    private Context mActivity = null;

    private String TAG = DeviceUniqueID.class.getSimpleName();

    public static final String NAME_APP_PREFERENCE = "omg_preference";

    public DeviceUniqueID(Context context) {
        mActivity = context;
        // Must run before saveUniqueID and registerReceiver, which reach the system through this
        // base context; getPreference uses mActivity directly.
        this.attachBaseContext(context);
        // A stored type is the first-run marker: once it is set, construction does no lookup and
        // registers no receiver.
        if(getPreference(KEY_UNIQUE_ID_TYPE) == null) {
            if(!saveUniqueID()) {
                registerReceiver(new WiFiBroadcastReceiver(), new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            }
        }
    }

    /**
     * IMEI is preferred over the Wi-Fi MAC. The id and its type are written in one edit, so a
     * stored type means an id was stored with it. Returns false only when neither value is
     * available; an unreadable MAC ("") counts as none.
     */
    private boolean saveUniqueID() {

        //get IMEI
        String IMEI = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            IMEI = telephonyManager.getDeviceId();
        }

        //get WiFi MAC address
        String WiFiMacAddress = null;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if(wifiManager.getConnectionInfo() != null) {
                WiFiMacAddress = getWifiMacAddress();
            }
        }

        if(IMEI != null) {
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE).edit().putString(KEY_UNIQUE_ID, IMEI).putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_IMEI).apply();
            return true;
        } else if (WiFiMacAddress != null && WiFiMacAddress.length() > 0) {
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE).edit().putString(KEY_UNIQUE_ID, WiFiMacAddress).putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_MAC).apply();
            return true;
        }

        Log.w(TAG, "saveUniqueID(): Not availible!");
        return false;
    }

    /**
     * Takes the interface named wlan0 (any case) and formats each hardware address byte as two
     * uppercase hex digits followed by a colon, then drops the last colon. Bytes 0A, 1B, -1 give
     * "0A:1B:FF", since %X prints a negative byte as unsigned. Returns "" when wlan0 is absent,
     * has no address, or any exception is thrown.
     */
    private String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac==null){
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("%02X:", aMac));
                    }
                    // Skipped for an empty address, which then returns "".
                    if (buf.length()>0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ignored) { } // eat exceptions
        return "";
    }

    private class WiFiBroadcastReceiver extends BroadcastReceiver {
        public WiFiBroadcastReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as WIFI_STATE_UNKNOWN and lands in default.
            int wifiState =intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch(wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    // Only the enabled state retries, and only while nothing has been saved. Once
                    // an id is saved the receiver is dropped. It then falls through to the break,
                    // so every other state does nothing.
                    if(getPreference(KEY_UNIQUE_ID_TYPE) == null)
                        saveUniqueID();
                    // Checked again after the save attempt because the attempt can still fail, for
                    // example with no IMEI and an unreadable MAC; the receiver then stays
                    // registered for the next enable.
                    if(getPreference(KEY_UNIQUE_ID_TYPE) != null)
                        unregisterReceiver(this);
                case WifiManager.WIFI_STATE_ENABLING:
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when the key is absent, which the constructor and the receiver treat as nothing
     * saved yet.
     */
    public String getPreference(String key) {

        return mActivity.getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE).getString(key, null);

    }
}
