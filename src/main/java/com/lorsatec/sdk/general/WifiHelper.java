/*
 * Joins a named Wi-Fi network on a background thread and reports the result through Listener. It
 * raises and reuses a saved configuration or adds a new one, enables it and reconnects. A
 * broadcast receiver then checks that the target SSID was reached, allows one extra reconnect, and
 * a 30 s main-thread timeout ends a join that stalls. isConnecting, guarded by the static lock,
 * stops overlapping joins. connectedSsid and retryCount pass the target from connect to the
 * receiver. Call setListener before connect; callbacks come from the worker thread, the main
 * thread or the receiver.
 */
package com.lorsatec.sdk.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class WifiHelper {
    public static final int ERROR_STATUS_NO_PERMISSION = -1;
    public static final int ERROR_STATUS_CONNECT_FAIL = -2;
    /**
     * Number of reconnect attempts the receiver allows when Wi-Fi comes up on another SSID.
     */
    public static final int DEFAULT_RETRY_CONUT = 1;
    static final int CONNECT_TIMEOUT_MS = 30000;

    private static Object lockObkect = new Object();

    int connectedNetId = -1;
    int retryCount = 0;
    String connectedSsid = null;
    /**
     * Set by connect and cleared by every success, failure or disConnect path, so the next connect
     * can proceed.
     */
    boolean isConnecting = false;

    Context context;
    WifiManager wifiManager;

    Listener wifiHelperListener = null;

    /**
     * Bound to the main looper, so the timeout runs there even though connect works on its own
     * thread.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /** Ends a connect that has not reached the SSID within CONNECT_TIMEOUT_MS. */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // The receiver is removed first so a late broadcast cannot send a second callback
            // after the timeout failure.
            unregisterReceiver();
            connectedNetId = -1;
            connectedSsid = null;
            onConnectedFail(ERROR_STATUS_CONNECT_FAIL);
        }
    };

    public interface Listener {
        void onConnectedSuccess();

        void onConnectedFail(int errorStatue);
    }

    public WifiHelper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registering for CONNECTIVITY_ACTION delivers the last sticky broadcast at once, and the
        // receiver skips it.
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when nothing is registered.
            // Swallowing it lets every cleanup path call this in any order.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public void setListener(Listener listener) {
        this.wifiHelperListener = listener;
    }

    /**
     * Returns at once and the result arrives through Listener. A call made while another join is
     * running returns early with no callback.
     */
    public void connect(final String ssid, final String pwd) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // check if connected
                if (WifiInformation.isConnectedToSpecificSsid(context, ssid)) {
                    onConnectedSuccess();
                    return;
                }

                synchronized (lockObkect) {
                    if (isConnecting) {
                        return;
                    } else {
                        isConnecting = true;
                    }
                }
                // Reset for each join so the receiver again allows DEFAULT_RETRY_CONUT reconnects.
                retryCount = DEFAULT_RETRY_CONUT;

                WifiConfiguration configuration = getWifiConfiguration(ssid);
                int netId = -1;
                if (configuration != null) {

                    int priority = getMaxWifiPriority();
                    // Puts the target above every saved network so the system prefers it. With
                    // saved priorities 3 and 7, a target at 3 becomes 8, while a target already at
                    // 7 stays at 7.
                    if (configuration.priority != priority) {
                        configuration.priority = priority + 1;
                    }
                    configuration.status = WifiConfiguration.Status.CURRENT;
                    netId = wifiManager.updateNetwork(configuration);

                }

                // -1 here means either no saved configuration or a failed updateNetwork, and both
                // fall back to adding a fresh one.
                if (netId == -1) {
                    configuration = createWifiConfiguration(ssid, pwd);
                    netId = wifiManager.addNetwork(configuration);
                    if (netId == -1) {
                        // Nothing is registered or posted yet at this point, so the cleanup inside
                        // onConnectedFail has no effect.
                        onConnectedFail(ERROR_STATUS_NO_PERMISSION);
                        return;
                    }
                }
                // Set before the receiver can see a change. Registered before disconnecting so
                // the connectivity change that follows is observed.
                connectedSsid = ssid;
                connectedNetId = netId;
                registerReceiver();
                // The timeout is armed before disconnect so a join that never brings up the target
                // SSID still ends with a callback.
                timeoutHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
                wifiManager.disconnect();
                // If setWifiEnabled returns false, the network is not enabled or saved and only
                // reconnect runs.
                if (wifiManager.setWifiEnabled(true)) {
                    wifiManager.enableNetwork(netId, true);
                    wifiManager.saveConfiguration();
                }

                wifiManager.reconnect();

            }
        }).start();

    }

    /**
     * Works when no receiver is registered, since unregisterReceiver swallows the exception. A
     * pending connect ends without a callback.
     */
    public void disConnect() {
        // Cancelled first so the timeout cannot fire later and report a failure for a join that
        // was dropped on purpose.
        timeoutHandler.removeCallbacks(connectTimeout);
        synchronized (lockObkect) {
            isConnecting = false;
        }
        unregisterReceiver();
        wifiManager.disconnect();
        connectedNetId = -1;
        connectedSsid = null;
    }

    /**
     * Repeats the priority and enable steps for connectedSsid and does nothing when no saved
     * configuration matches. It does not re-arm the timeout, so the first timeout still bounds the
     * whole join.
     */
    private void reconnect() {
        int netId = -1;
        WifiConfiguration configuration = getWifiConfiguration(connectedSsid);
        if (configuration != null) {
            int priority = getMaxWifiPriority();
            if (configuration.priority != priority) {
                configuration.priority = priority + 1;
            }
            configuration.status = WifiConfiguration.Status.CURRENT;
            netId = wifiManager.updateNetwork(configuration);

            wifiManager.disconnect();
            if (wifiManager.setWifiEnabled(true)) {
                wifiManager.enableNetwork(netId, true);
                wifiManager.saveConfiguration();
            }
            wifiManager.reconnect();
        }

    }

    /**
     * Success and failure both cancel the timeout and clear isConnecting before telling the
     * listener.
     */
    private void onConnectedSuccess() {
        timeoutHandler.removeCallbacks(connectTimeout);
        synchronized (lockObkect) {
            isConnecting = false;
        }
        if (wifiHelperListener != null) {
            wifiHelperListener.onConnectedSuccess();
        }
    }

    private void onConnectedFail(int status) {
        timeoutHandler.removeCallbacks(connectTimeout);
        synchronized (lockObkect) {
            isConnecting = false;
        }
        if (wifiHelperListener != null) {
            wifiHelperListener.onConnectedFail(status);
        }
    }

    private WifiConfiguration getWifiConfiguration(String ssid) {
        WifiManager tempWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfigList = tempWifiManager.getConfiguredNetworks();
        WifiConfiguration wifiConfig = null;
        if (wifiConfigList != null) {
            for (int j = 0; j < wifiConfigList.size(); j++) {
                WifiConfiguration temp = wifiConfigList.get(j);
                // Saved SSIDs are quoted, so "\"Home\"" becomes Home before it is compared with
                // the plain name.
                String tempSsid = temp.SSID.replaceAll("\"", "");
                if (tempSsid.equals(ssid)) {
                    wifiConfig = temp;
                    break;
                }
            }
        }
        return wifiConfig;
    }

    private WifiConfiguration createWifiConfiguration(String ssid, String pwd) {
        WifiConfiguration wifiConfig = new WifiConfiguration();


        // WifiConfiguration expects a plain-text SSID and passphrase wrapped in double quotes.
        wifiConfig.SSID = String.format("\"%s\"", ssid);

        wifiConfig.preSharedKey = String.format("\"%s\"",pwd);
        wifiConfig.priority = getMaxWifiPriority() + 1;
        wifiConfig.status = WifiConfiguration.Status.CURRENT;

        return wifiConfig;
    }

    private int getMaxWifiPriority() {
        // Starting at 0 means an empty or null list, or one with only negative priorities, gives
        // 0.
        int priority = 0;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                WifiConfiguration config = configs.get(i);
                if (priority < config.priority) {
                    priority = config.priority;
                }
            }
        }
        return priority;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // The sticky broadcast given at registration tells of the network before the join.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !isInitialStickyBroadcast()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                    // The first connected, available Wi-Fi entry decides the outcome, and later
                    // entries are ignored.
                    for (NetworkInfo info : infos) {
                        if (info.getState() == NetworkInfo.State.CONNECTED
                                && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {

                            if (WifiInformation.isConnectedToSpecificSsid(c, connectedSsid)) {
                                Log.i("JSW", "connected to " + connectedSsid);
                                onConnectedSuccess();
                            } else {
                                // With retryCount 1, the first mismatch calls reconnect, sets the
                                // count to 0 and keeps the receiver for the next broadcast. A
                                // second mismatch reports failure.
                                if (retryCount > 0) {
                                    reconnect();
                                    retryCount--;
                                    return;
                                }
                                Log.i("JSW", "connected fail");
                                onConnectedFail(ERROR_STATUS_CONNECT_FAIL);
                            }
                            // Runs after both success and final failure, so no further broadcast
                            // is handled for this join.
                            unregisterReceiver();
                            connectedNetId = -1;
                            connectedSsid = null;
                            return;
                        }
                    }
                }
            }
        }
    };

}
