/*
 * Gives the SSID of the current Wi-Fi connection without its quotes, or null when the device is
 * not connected over Wi-Fi. WifiHelper uses the match check to confirm that the target network was
 * reached.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInformation {
    public static boolean isConnectedToSpecificSsid(Context context, String ssid) {
        String currentSsid = getConnectedSsid(context);
        // The null check lets callers pass any SSID, including null, and get false when nothing is
        // connected.
        return currentSsid != null && currentSsid.equals(ssid);
    }

    public static String getConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // Connection info alone is not enough, so the SSID is returned only when the Wi-Fi network
        // also reports itself connected.
        if (wifiInfo != null && isConnectedViaWifi(context)) {
            return wifiInfo.getSSID().replaceAll("\"", "");
        }

        return null;
    }

    private static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }
}
