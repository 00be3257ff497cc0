/*
 * Stores and reads, for each package name, the time of the most recent push as a long in one
 * private SharedPreferences file, and logs each value as a yyyy-MM-dd HH:mm:ss string. The package
 * name only changes the key inside that file. The file name itself never changes.
 */
package com.lorsatec.sdk.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushPreferenceHelper {
    private static String TAG = "PushPreferenceHelper";
    private static final String PREF_FILE_NAME = "PUSH_REFERENCE_FILE_";

    private static final String RECENT_PUSH_TIME = "RECENT_PUSH_TIME";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Builds the entry key by appending the package name to the prefix. For example, "app" gives
     * PUSH_REFERENCE_FILE_app, and that string is used as a key, not as a file name.
     */
    private static String getPushPeferenceFileNme(String packageName){
        Log.d(TAG, "getPushPeferenceFileNme: " + PREF_FILE_NAME.concat(packageName));
        return PREF_FILE_NAME.concat(packageName);

    }

    public static void setRecentPushTime(Context context, String packageName, long mReceivePushTime) {
        SimpleDateFormat sdfPOS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Log.d(TAG, "setRecentPushTime: mReceivePushTime = " + sdfPOS.format(mReceivePushTime));

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after this call already sees the new time.
        getPreferencesEditor(context).putLong(getPushPeferenceFileNme(packageName), mReceivePushTime).apply();
    }

    public static long getRecentPushTime(Context context, String packageName) {
        SimpleDateFormat sdfPosTimeoutStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Log.d(TAG, "getRecentPushTime: " + sdfPosTimeoutStartTime.format(getPreferences(context).getLong(getPushPeferenceFileNme(packageName), 0)));

        // A result of 0 means no time has been stored yet for this package.
        return getPreferences(context).getLong(getPushPeferenceFileNme(packageName), 0);
    }
}
