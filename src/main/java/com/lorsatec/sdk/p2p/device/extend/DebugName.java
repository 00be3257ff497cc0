/*
 * Per-module debug logging switches. Each constant carries a log tag and a fixed on/off flag, and
 * the static Debug methods write to the Android log only when the given constant is on, which
 * holds here for ACTIVITY_LIFE_CYCLE and FOUR_QUADS alone. Callers still build their argument
 * strings even when the module is off.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

public enum DebugName {
    ACTIVITY_LIFE_CYCLE("ACTIVITY_LIFE_CYCLE", true),
    AUDIO_NOTIFICATION("AUDIO_NOTIFICATION", false),
    AUTO_LOGIN("AUTO_LOGIN", false),
    CONNECT_INFO("CONNECT_INFO", false),
    DETECT_MODE("DETECT_MODE", false),
    DID_VALID("DID_VALID", false),
    EXTERNAL_WIFI_ON_OFF("EXTERNAL_WIFI_ON_OFF", false),
    EXTENSION_DOORBELL("EXTENSION_DOORBELL", false),
    FOUR_QUADS("FOUR_QUADS", true),
    GDPR_ANNOUNCEMENT("GDPR_ANNOUNCEMENT", false),
    GPL_Announcement("GPL_ANNOUNCEMENT", false),
    HW_DECODE("HW_DECODE", false),
    INTERCOM("INTERCOM", false),
    LONG_CLICK_TO_CENTER("LONG_CLICK_TO_CENTER", false),
    MELODY_SETTING("MELODY_SETTING", false),
    LIGHTING("LIGHTING", false),
    LIGHT_SWITCH("LIGHTING", false),
    NOTIFICATION_SETTING("NOTIFICATION_SETTING", false),
    SECURITY_DISABLE("SECURITY_DISABLE", false),
    SENSOR_QUANT("SENSOR_QUANT", false),
    SENSOR_INFO("SENSOR_INFO", false),
    SENSITIVITY_SETTING("SENSITIVITY_SETTING", false),
    SIREN("SIREN", false),
    TIMESTAMP("TIMESTAMP", false) ,
    QUICK_ACTION("QUICK_ACTION", false),
    RESOLUTION("RESOLUTION", false),
     VIDEO_DISPLAY("VIDEO_DISPLAY", false),
    WIZARD("WIZARD", false);

    private boolean bEnable = false;
    private String strModuleName = null;

    DebugName(String classname, Boolean bEnable) {
        this.strModuleName = classname;
        this.bEnable = bEnable;
    }

    private boolean isEnable() {
        return bEnable;
    }

    private String getClassName() {
        return strModuleName;
    }

    /**
     * Logs at info level under the module's tag, with the two names joined by a slash, for example
     * "moveUp/EX_IOCTRL_PTAction".
     */
    public static void Debug(
            DebugName enumDebugName,
            String strFuncName,
            String strClassName) {
        if (enumDebugName.isEnable() == true) {
            Log.i(enumDebugName.getClassName(), strFuncName + "/" + strClassName);
        }
    }

    /**
     * Works like the three-argument form but logs at error level and appends the extra text after
     * two spaces.
     */
    public static void Debug(
            DebugName enumDebugName,
            String strFuncName,
            String strClassName,
            String strAdditionalInformation) {
        if (enumDebugName.isEnable() == true) {
            Log.e(enumDebugName.getClassName(), strFuncName + "/" + strClassName + "  " + strAdditionalInformation);
        }
    }
}
