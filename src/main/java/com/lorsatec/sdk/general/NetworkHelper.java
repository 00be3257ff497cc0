/*
 * Wraps the Wi-Fi, connectivity, telephony and settings services to find access points by SSID
 * prefix, join one, and later return to the network the device was on. scanSoftAP stores a
 * prefix-filtered scan list in an instance field, and removeSsidFromSavedList reads that field, so
 * a scan must come first for removal to find anything. The usual order is: saveNetworkStatus
 * records the prior network id, SSID_Enable or savedSSID_Enable switches to a target, and
 * restoreNetworkStatus re-enables the recorded id. SSIDs are compared both bare and wrapped in
 * double quotes. Static helpers read settings values, reflect into framework members, and build
 * settings intents that are returned only when some activity resolves them.
 */
package com.lorsatec.sdk.general;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NetworkHelper {
	
	/**
	 * Fallback returned by getAutoNetWorkSwitchName when the settings label cannot be found; it is
	 * public and not final, so callers can replace it.
	 */
	public static String UNKNOW_NAME = "Unknown";
	
	private static String TAG = NetworkHelper.class.getSimpleName();
	private WifiManager mWifiManager = null;
	/**
	 * Holds the prefix-filtered results of the last scanSoftAP call. It starts empty, so
	 * removeSsidFromSavedList matches nothing until a scan has run.
	 */
	private List<ScanResult> mWifiScanResultList = new ArrayList<ScanResult>();
	private Context context;
	
	public NetworkHelper(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	/******************************************************
	 * Function: getWifiManager Input: none Output: WifiManager
	 *******************************************************/
	public WifiManager getWifiManager() {
		return this.mWifiManager;
	}

	/******************************************************
	 * Function: isWifiEnabled Input: none Output: wifi enabled state
	 *******************************************************/
	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	/******************************************************
	 * Function: getWifiConnectionInfo Input: none Output: connection info
	 *******************************************************/
	public WifiInfo getWifiConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}



	/******************************************************
	 * Function: geWifiScanResultList Input: none Output: last scan results
	 *******************************************************/
	public List<ScanResult> geWifiScanResultList() {
		return mWifiScanResultList;
	}

	/******************************************************
	 * Function: scanSoftAP Input: AP SSID prefix Output: number of matching
	 * APs, or -1 if nothing was found
	 *******************************************************/
	public int scanSoftAP(String apSsidPrefix) {
		// startScan only requests a scan, and getScanResults returns what the system already
		// holds, so the list may come from an earlier scan.
		mWifiManager.startScan();
		mWifiScanResultList = mWifiManager.getScanResults();
		// A null result is kept as an empty list, for removeSsidFromSavedList.
		if (mWifiScanResultList == null)
			mWifiScanResultList = new ArrayList<ScanResult>();
		// An empty scan gives -1, but a non-empty scan with no prefix match gives 0.
		if (mWifiScanResultList.size() <= 0)
			return -1;
		// Walks backwards so removing index i does not shift entries still to be visited. Example:
		// ["Dev-1","Home","Dev-2"] with prefix "Dev-" drops only "Home" and returns 2.
		for (int i = mWifiScanResultList.size() - 1; i >= 0; i--) {
			if (!mWifiScanResultList.get(i).SSID.startsWith(apSsidPrefix))
				mWifiScanResultList.remove(i);
		}
		return mWifiScanResultList.size();
	}

	/******************************************************
	 * Function: alreadyLinkedSSID Input: SSID Output: whether connected to it
	 *******************************************************/
	public boolean alreadyLinkedSSID(String SSID) {
		if (!mWifiManager.isWifiEnabled())
			return false;
		Boolean Linked = false;
		// A null or empty SSID is never linked. The current SSID comes back with quotes stripped,
		// or as "" when SSID or IP is unknown, and "" never equals a non-empty SSID.
		if (SSID != null && SSID.length() > 0)
			if (getNowSSIDWithIpVisible().equals(SSID)
					|| getNowSSIDWithIpVisible().equals("\"" + SSID + "\""))
				Linked = true;
		return Linked;
	}


	/******************************************************
	 * Function: savedSSID_Enable Input: SSID Output: success
	 *******************************************************/
	public boolean savedSSID_Enable(String SSID) {
		// Starts true, so an SSID that is already connected counts as success without touching any
		// configuration.
		boolean success = true;
		if (!alreadyLinkedSSID(SSID)) {
			// The false flag keeps the lookup from disconnecting the current network before the
			// switch.
			int networkId = getNetworkId( SSID,
					false);
			if (networkId >= 0) {
				// enableNetwork with true disables the other saved networks so the device attempts
				// this one, and the configuration is persisted only when this call succeeds.
				boolean connect = mWifiManager.enableNetwork(networkId, true);
				if (connect)
					mWifiManager.saveConfiguration();// save configuration
				success = connect;
				Log.i(TAG, "SavedSSID_Enable, " + SSID + " success:" + success);
			} else
				success = false;
		}
		return success;
	}
	
	/******************************************************
	 * Function: SSID_Enable Input: SSID, password Output: network id
	 *******************************************************/	
	public int SSID_Enable(String SSID, String Pwd) {
		int originalNetworkId = -1;
		boolean connect = false;
		// If Wi-Fi is off or either argument is null, nothing is changed and -1 is returned.
		if (mWifiManager.isWifiEnabled() && SSID != null && Pwd != null) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + SSID + "\"";

			String pwdString = Pwd;
			// A password of 64 or more hex digits is passed unquoted, which the framework treats
			// as a raw key. Anything else is quoted as a passphrase. Example: secret1 becomes
			// "secret1", with quotes.
			if (!Pwd.matches("[0-9A-Fa-f]{64,}"))
				pwdString = "\"" + Pwd + "\"";

			config.preSharedKey = pwdString;
			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.ENABLED;
			// A non-negative id from updateNetwork is enabled directly. Otherwise the
			// configuration is added as a new network and the new id is enabled if it is valid.
			originalNetworkId = mWifiManager.updateNetwork(config);
			// When the SSID is already connected, this returns the updateNetwork result without
			// enabling anything, and that result may be -1.
			if (alreadyLinkedSSID(SSID))
				return originalNetworkId;
			if (originalNetworkId >= 0) {
				connect = mWifiManager.enableNetwork(originalNetworkId, true);
			} else {
				originalNetworkId = mWifiManager.addNetwork(config);

				if (originalNetworkId >= 0)
					connect = mWifiManager.enableNetwork(originalNetworkId,
							true);
			}
			if (connect)
				mWifiManager.saveConfiguration();// save configuration

			String msg = "connect wifi-ap SSID=" + config.SSID
					+ " netId:" + originalNetworkId
					+ " succes=" + connect;
			Log.d(TAG, msg);
		}
		return originalNetworkId;
	}



	/******************************************************
	 * Function: saveNetworkStatus Input: SSID prefixes to skip Output:
	 * current network id, or -1
	 *******************************************************/
	public int saveNetworkStatus(String ssid, String agoraSsid) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		int originalNetworkId = -1;
		// Only an active Wi-Fi connection is recorded. Mobile data or no network gives -1.
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			String nowConnectedSSID = mWifiManager.getConnectionInfo().getSSID()
					.replaceAll("\"", "");
			// SSIDs starting with either prefix are not recorded, so a later restore never returns
			// to such a network. An empty prefix matches every SSID, which makes the result -1.
			if (nowConnectedSSID != null && !nowConnectedSSID.equals("")
					&& !nowConnectedSSID.startsWith(ssid)
					&& !nowConnectedSSID.startsWith(agoraSsid))
				originalNetworkId = mWifiManager.getConnectionInfo()
						.getNetworkId();
			Log.i(TAG, "saveNetworkStatus, SSID:" + nowConnectedSSID
					+ " Network Id:" + originalNetworkId);
		}
		return originalNetworkId;
	}

	/******************************************************
	 * Function: restoreNetworkStatus Input: Network Id Output: success
	 *******************************************************/
	public boolean restoreNetworkStatus(int netId) {
		boolean success = true;
		// -1 is saveNetworkStatus's "nothing recorded" value, so it yields false without touching
		// Wi-Fi.
		if (netId == -1)
			return false;
		success = mWifiManager.enableNetwork(netId, true);
		Log.i(TAG, "restoreNetworkStatus, Network Id:" + netId + " success:"
				+ success);
		return success;
	}

	/******************************************************
	 * Function: getNowSSIDWithIpVisible Input: none Output: current SSID, or
	 * empty if SSID or IP is unknown
	 *******************************************************/
	public String getNowSSIDWithIpVisible() {
		String nowSSID = getCurrentSSID();
		String ip = getIpAddressByString();
		Log.v(TAG, "getNowSSID:" + nowSSID + " ip:" + ip);
		// Returns "" rather than null so callers such as alreadyLinkedSSID can call equals on the
		// result directly.
		if (nowSSID == null || ip == null)
			return "";
		return nowSSID;
	}

	public String getCurrentSSID() {
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		// Removes every double quote, so a reported "Home" with quotes becomes Home.
		if (ssid != null)
			return ssid.replaceAll("\"", "");
		return null;
	}

	/******************************************************
	 * Function: getIpAddressByString Input: none Output: IP address string
	 *******************************************************/
	public String getIpAddressByString() {
		int ipAddressInt = 0;
		String hostAddess = null;
		ipAddressInt = mWifiManager.getConnectionInfo().getIpAddress();
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
			ipAddressInt = Integer.reverseBytes(ipAddressInt);
		}

		// toByteArray drops leading zero bytes. An address of 0, which is reported when there is
		// no connection, becomes a single byte that getByAddress rejects, so the method returns
		// null.
		byte[] ipByteArray = BigInteger.valueOf(ipAddressInt).toByteArray();

		try {
			hostAddess = InetAddress.getByAddress(ipByteArray)
					.getHostAddress();
		} catch (UnknownHostException ex) {
			Log.e("WIFIIP", "Unable to get host address.");
			hostAddess = null;
		}
		return hostAddess;
	}

	/******************************************************
	 * Function: getSignalLevel Input: none Output: signal level in percent
	 * get now signal level
	 *******************************************************/
	public String getSignalLevel() {
		int rssi = mWifiManager.getConnectionInfo().getRssi();
		// With 100 levels, calculateSignalLevel returns 0 to 99, so the highest value shown is
		// 99%.
		int level = WifiManager.calculateSignalLevel(rssi, 100);
		return String.valueOf(level) + "%";
	}


	/******************************************************
	 * Function: getSecurityCapabilities Input: SSID Output: capabilities
	 * get security capabilities
	 *******************************************************/
	public String getSecurityCapabilities(String targetSsid) {
		// Reads the system's current scan results rather than the filtered field, and returns ""
		// when no entry matches either form of the SSID.
		List<ScanResult> scanResultList = mWifiManager.getScanResults();
		String security = "";
		for (ScanResult scanResult : scanResultList) {
			if (scanResult.SSID.equals(targetSsid)) {
				security = scanResult.capabilities;
				break;
			}

			// if ssid contains ", reget ssid from scan result list and compared
			// again
			if (scanResult.SSID.equals("\"" + targetSsid + "\"")) {
				security = scanResult.capabilities;
				break;
			}
		}
		return security;
	}

	/******************************************************
	 * Function: removeSsidFromSavedList Input: SSID Output: bool Description:
	 * disconnect & remove ssid
	 *******************************************************/
	public boolean removeSsidFromSavedList(String ssid) {
		boolean ret = false;
		int netid = -1;
		// Removal only happens when the SSID appears in the last scanSoftAP results. Otherwise
		// netid stays -1 and false is returned with nothing changed.
		for (ScanResult scanResult : mWifiScanResultList) {
			if (scanResult.SSID.replaceAll("\"", "").equals(ssid)) {
				// Passing true disconnects the current connection before the saved entry is
				// removed.
				netid = getNetworkId(ssid, true);
				break;
			}
		}

		if (netid != -1)
			ret = mWifiManager.removeNetwork(netid);
		Log.i(TAG, "disconnect & remove SSID:" + ssid + " id:" + netid
				+ " success:" + ret);
		return ret;
	}

	/**
	 * Returns the first saved configuration whose SSID equals ssid, either bare or quoted. It
	 * returns -1 for a null or empty list or when nothing matches, and it disconnects only on a
	 * match when asked to.
	 */
	public int getNetworkId(String ssid, boolean disconnect) {
		List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
		if (wifiList == null || wifiList.size() <= 0)
			return -1;

		for (WifiConfiguration tmpconfig : wifiList) {
			if (tmpconfig == null)
				continue;
			if (tmpconfig.SSID.equals(ssid)
					|| (tmpconfig.SSID.equals("\"" + ssid + "\""))) {
				int netid = tmpconfig.networkId;
				if (disconnect)
					mWifiManager.disconnect();

				return netid;
			}
		}

		return -1;
	}

	public boolean checkSsidDisabled(String ssid) {
		List<WifiConfiguration> wifiList = mWifiManager.getConfiguredNetworks();
		if (wifiList == null)
			return false;
		// Only the quoted form is compared, and the result is true only when a matching entry has
		// DISABLED status. A null list gives false.
		String targetSSID = "\"" + ssid + "\"";
		for (WifiConfiguration tmpconfig : wifiList) {
			if (targetSSID.equals(tmpconfig.SSID)) {
				if (tmpconfig.status == WifiConfiguration.Status.DISABLED)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when there is no package manager or the package is not installed.
	 */
	private static Resources getExternalResources(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        } else {
            try {
            	return packageManager.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * 0 means not found, which is also the value getIdentifier itself uses when a name is missing.
     */
    private static int getExternalIdentifier(Context context, String packageName, String key, String type) {
        Resources resources = getExternalResources(context, packageName);
        if (resources == null) {
            return 0;
        } else {
            return resources.getIdentifier(key, type, packageName);
        }
    }

    /**
     * 获取指定包名apk中对应的key的资源文件(字符串资源)
     * @param key  须知道其key
     */
    public static String getExternalString(Context context, String packageName,
                                           String key, String defValue) {
        // The package's resources are looked up a second time to read the string, and defValue is
        // returned when the identifier is 0.
        int id = getExternalIdentifier(context, packageName, key, "string");
        if (id != 0)
            return getExternalResources(context, packageName).getString(id);
        return defValue;
    }
	

	//获取网络切换名称
	public String getAutoNetWorkSwitchName() {
		// Reads a string resource of that name from the system settings app, falling back to
		// UNKNOW_NAME.
		return getExternalString(context, "com.android.settings",
				"wifi_watchdog_connectivity_check",UNKNOW_NAME);
	}

	public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// From API 17 the value is read from Settings.Global, and -1 marks a missing setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int value = Settings.Global.getInt(resolver,
					"wifi_watchdog_poor_network_test_enabled", -1);
			if(value == -1){
				// setting not present, fall back to the framework default
				try {
					// The fallback reads a public static framework field by reflection. Any
					// reflection failure falls through to value == 1, which is false for -1.
					Class<?> wifiWatchDogClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
					Field field = wifiWatchDogClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
					if (!field.isAccessible())
						field.setAccessible(true);
					return field.getBoolean(null);
				} catch (IllegalAccessException e) {
				} catch (NoSuchFieldException e) {
				} catch (ClassNotFoundException e) {
				} catch (IllegalArgumentException e){
					
				}
			}
			return value == 1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			int value = Settings.Secure.getInt(resolver,
					"wifi_watchdog_poor_network_test_enabled", -1);
			if(value == -1){
				return true;
			}
			return value == 1;
		} else {
			return false;
		}
	}	
	
	@SuppressLint("NewApi")
	public static boolean mobileDataEnabled(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the SIM is ready, the mobile_data setting is 1 (a missing setting reads
		// as 0), and the reflected getDataEnabled call also returns true.
		if(telephonyManager!=null&&telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY) {
			boolean enabled = false;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
				enabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
			} else {
				enabled = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
			}
			return enabled && getMobileDataEnabled(context);
		}
		return false;
	}
	
	public static boolean getMobileDataEnabled(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // getDeclaredMethod searches only the runtime class itself. Any failure, including a
            // null service, is logged and gives false.
            Method m = tm.getClass().getDeclaredMethod( "getDataEnabled" );
            if (null != m) {
                return (Boolean)m.invoke(tm);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting mobile data state", e);
        }
        return false;
    }
	
	private static boolean activityExists(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the check to activities accepting CATEGORY_DEFAULT, which are
		// the ones an implicit startActivity can reach.
		return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
	
	public static Intent showAdvancedWifiIfAvailable(Context context) {
        // Below API 24 this opens the Wi-Fi settings screen, and from API 24 the Wi-Fi IP settings
        // screen. Callers get null when nothing resolves and must check for it.
        String action = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIFI_IP_SETTINGS;
        Intent intent = new Intent(action);
        if (activityExists(context, intent)) {
            return intent;
        }
        return null;
    }
 
    public static Intent showAdvancedMobileIfAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets an explicit activity in the phone app, and returns null on devices without it.
        intent.setClassName("com.android.phone",
                "com.android.phone.NetworkSetting");
        if (activityExists(context, intent)) {
            return intent;
        }
        return null;
    }
 
    public static Intent getMobileDataIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context such as
        // the stored one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activityExists(context, intent)) {
            return intent;
        }
        return null;
    }
	
	/**
	 * Builds a settings intent flagged for a new task, and returns null only if constructing it
	 * throws.
	 */
	private static Intent getSettingIntent(String settingAction){
		Intent intent = null;
		try{
			intent = new Intent(settingAction);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		}catch(Exception e){
			Log.e(TAG, "GetSettingIntent exception:"+e.toString());
		}
		return intent;
	}
}
