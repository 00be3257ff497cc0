/*
 * Keeps per-device auto-login settings in a private SharedPreferences file whose name is a fixed
 * prefix joined to the device id, so each did gets its own file. setAutoLogin writes the flag and
 * a Base64-encoded password together in one synchronous commit. The getters read them back,
 * falling back to false and null. cancelAutoLogin clears both values. No call order is needed,
 * because an absent value just yields its default.
 */
package com.lorsatec.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AutoLoginPreferenceHelper {
	private static final String AUTO_LOGIN_FILE_NAME = "AUTO_LOGIN_REFERENCE_FILE_";
	private static String TAG = "AutoLoginPreferenceHelper";

	/**
	 * The file is looked up by name on every call, with no handle cached. did must be non-null
	 * because String.concat requires a non-null argument.
	 */
	private static SharedPreferences getPreferences(Context context, String did) {
		Log.d(TAG, "getPreferences my file name : "
				+ AUTO_LOGIN_FILE_NAME.concat(did));
		return context.getSharedPreferences(AUTO_LOGIN_FILE_NAME.concat(did), Context.MODE_PRIVATE);
	}
	private static SharedPreferences.Editor getPreferencesEditor(Context context, String did) {
		return getPreferences(context,did).edit();
	}
	public static void setAutoLogin(Context context, String did,
			boolean flagAutoLogin, String adminPassword) {
		Log.d(TAG, "setAutoLogin: did = "
				+ did
				+ " flagAutoLogin = "
				+ flagAutoLogin
				+ " AdminPassword(encrypted) = "
				+ (adminPassword != null ? "***" : null));

		// Stored as Base64 with DEFAULT flags and the platform charset, and getAdminPassword
		// decodes it the same way. A null password removes the key.
		if (adminPassword != null)
			adminPassword = android.util.Base64.encodeToString(adminPassword.getBytes(), android.util.Base64.DEFAULT);
		getPreferencesEditor(context, did)
				.putBoolean("flagAutoLogin", flagAutoLogin)
				.putString("AdminPassword", adminPassword).commit();
	}

	/**
	 * The default false covers a device that was never set. cancelAutoLogin stores false
	 * explicitly.
	 */
	public static boolean getFlagAutoLoginStatus(Context context, String did) {
		Log.d(TAG, "getFlagAutoLogin: " + getPreferences(context, did).getBoolean("flagAutoLogin", false));
		return getPreferences(context, did).getBoolean("flagAutoLogin", false);

	}

	/**
	 * Returns null when the key is absent, for example after cancelAutoLogin or a setAutoLogin
	 * with a null password. Otherwise the stored text is decoded back with the same Base64 flags
	 * and the platform charset used when writing.
	 */
	public static String getAdminPassword(Context context, String did) {
		String AdminPassword = getPreferences(context, did).getString(
				"AdminPassword", null);
		if (AdminPassword != null) {
			AdminPassword = new String(android.util.Base64.decode(AdminPassword, android.util.Base64.DEFAULT));
		}
		Log.d(TAG, "getAdminPassword: " + (AdminPassword != null ? "***" : null));
		return AdminPassword;
	}

	/**
	 * Putting a null string removes the key from the preferences, so getAdminPassword then returns
	 * null. commit writes synchronously.
	 */
	public static void cancelAutoLogin(Context context, String did) {
		getPreferencesEditor(context, did)
				.putBoolean("flagAutoLogin", false)
				.putString("AdminPassword", null).commit();
	}

}
