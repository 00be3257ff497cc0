/*
 * Reports network and device-setting state on Android through static helpers on a companion
 * object. Availability checks the active network through ConnectivityManager and can copy its type
 * into an array the caller passes in. Mobile-data state is read by reflection, and only after the
 * telephony manager reports a phone radio and a SIM. The smart network switch helpers look up a
 * string resource in the settings package and read a global setting, falling back to a reflected
 * default when that setting is absent. Reflection failures produce false or -1 instead of an
 * exception.
 */
package com.lorsatec.sdk.general

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

class NetworkInformation {
  companion object {
    /**
     * The -1 value matches what getSmartNetworkSwitchStatus returns when neither the global
     * setting nor the reflected default can be read.
     */
    const val SMART_NETWORK_SWITCH_STATUS_UNKNOW = -1
    const val SMART_NETWORK_SWITCH_STATUS_DISABLE = 0
    const val SMART_NETWORK_SWITCH_STATUS_ENABLE = 1

    fun isNetworkAvailable(context: Context) = isNetworkAvailable(context, null)

    /**
     * Returns true when any network is active. If networkTypes is non-null, its first slot
     * receives that network's type, so it needs at least one element; it stays untouched when no
     * network is active.
     */
    fun isNetworkAvailable(context: Context, networkTypes: IntArray?): Boolean {
      val connectivityManager = context.applicationContext.getSystemService(
          Context.CONNECTIVITY_SERVICE) as ConnectivityManager

      val activeNetworkInfo = connectivityManager.activeNetworkInfo
      if (activeNetworkInfo != null && networkTypes != null) {
        networkTypes[0] = activeNetworkInfo.type
      }

      return activeNetworkInfo != null
    }

    fun isMobileDataEnabled(context: Context): Boolean {
      var result = false
      val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

      // Without both a radio and a SIM, the reflective lookup is skipped and false is returned.
      if (hasPhoneRadio(manager) && hasSimCard(manager)) {
        Log.v("hsc", "has a sim card and available phone radio")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        try {
          // Looks up a getMobileDataEnabled method on the manager's runtime class; any failure
          // here leaves result false.
          val method = Class.forName(connectivityManager.javaClass.name)
              .getDeclaredMethod("getMobileDataEnabled")
          method.isAccessible = true
          result = method.invoke(connectivityManager) as Boolean
        } catch (e: Exception) { }
      } else {
        Log.v("hsc", "no sim card")
      }

      return result
    }

    private fun hasPhoneRadio(manager: TelephonyManager) =
        manager.phoneType != TelephonyManager.PHONE_TYPE_NONE

    private fun hasSimCard(manager: TelephonyManager) =
        manager.simState != TelephonyManager.SIM_STATE_ABSENT

    /**
     * A nonzero identifier means the settings package defines the resource.
     */
    fun isSmartNetworkSwitchControlSupported(context: Context) =
        getSmartNetworkSwitchResourceId(context) != 0

    fun getSmartNetworkSwitchControlSettingName(context: Context): String {
      val resId = getSmartNetworkSwitchResourceId(context)

      // A resId of 0 means the resource or the package was not found, so the fixed fallback text
      // is returned.
      return if (resId != 0) {
        val settingsPkg = "com.android.settings"
        val res = getResources(context, settingsPkg)!!
        val string = res.getString(resId)
        Log.d("hsc", "Device setting name: $string")
        string
      } else {
        Log.e("hsc", "resId = $resId")
        "Unknow"
      }
    }

    private fun getSmartNetworkSwitchResourceId(context: Context): Int {
      val settingsPkg = "com.android.settings"
      val resName = "wifi_watchdog_connectivity_check"
      val resType = "string"
      val res = getResources(context, settingsPkg)
      // Both a missing package and an unknown resource name give 0.
      val resId = if (res != null) res.getIdentifier(resName, resType, settingsPkg) else 0

      Log.e("hsc", "resId = $resId")

      return resId
    }

    fun getSmartNetworkSwitchStatus(context: Context): Int {
      val status = getCurrentAutoNetworkSwitchValue(context)
      Log.d("hsc", "getCurrentAutoNetworkSwitchValue: $status")

      // -1 is the default passed to getInt, so it signals an absent setting, and the reflected
      // default is used instead.
      return if (status == -1) {
        getAutoNetworkSwitchEnabledByDefault()
      } else {
        status
      }
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    private fun getResources(context: Context, packageName: String) =
        try {
          context.packageManager?.getResourcesForApplication(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
          null
        }

    private fun getCurrentAutoNetworkSwitchValue(context: Context): Int {
      Log.d("hsc", "Looking up current Auto Network Switch value")
      return Settings.Global.getInt(context.contentResolver,
          "wifi_watchdog_poor_network_test_enabled", -1)
    }

    private fun getAutoNetworkSwitchEnabledByDefault(): Int {
      return try {
        val watchDogSMClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine")
        val field = watchDogSMClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED")

        if (!field.isAccessible) {
          field.isAccessible = true
        }

        // The field is static, so the receiver is null; true maps to 1 and false to 0.
        val fieldValue = field.getBoolean(null)
        if (fieldValue) 1 else 0
      } catch (e: Exception) {
        Log.d("hsc", "isAutoNetworkSwitchEnabledByDefault Exception: ${e.toString()}")
        -1
      }
    }
  }
}
