/*
 * Gives subclasses a SharedPreferences file, private to the app, by name, and writes single
 * booleans or strings to it.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access shared by the managers.
 */
public class BaseManager {

    protected SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected void commitBoolean(Context context, String prefs, String key, boolean value) {
        // commit stores the value before returning; its success flag is not checked, so callers
        // never learn of a failed write.
        getPreferences(context, prefs).edit().putBoolean(key, value).commit();
    }

    protected void commitString(Context context, String prefs, String key, String value) {
        getPreferences(context, prefs).edit().putString(key, value).commit();
    }
}
