/*
 * Wraps the arm-setting control of one device for a live-view screen: the constructor builds an
 * Ex_IOCTRL_ArmSetting from the given device, and every arm method forwards to that one instance.
 * Whether the arm control is shown depends on the device's maximum video mode, the app package
 * name and the device's security-disable capability. Auto-login flags and stored admin passwords
 * are read from AutoLoginPreferenceHelper by device ID.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;

public class LiveViewHelper
{
    private String TAG = LiveViewHelper.class.getSimpleName();
    private Context mContext = null;
    /**
     * Created once per helper, so the status request from getArmSettingStatus and the data passed
     * to setArmSettingStatus act on the same object.
     */
    private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;

    public LiveViewHelper(Context context, P2PDev device)
    {
        mContext = context;
        mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);
    }

    /**
     * Order matters: the 720p check runs first, so a 720p device returns false even under the
     * package name that otherwise forces true. Only package names that match neither check fall
     * through to the device capability.
     */
    public boolean isShowArmFunction(P2PDev device)
    {
        Log.d(TAG, "isShowArmFunction: getMaxVideoMode = " + device.getParam().getMaxVideoMode() + "\n getPackageName() = " + mContext.getPackageName());
        /*
         * No arm function at 720p
         */
        if ("720p".equals(device.getParam().getMaxVideoMode()))
            return false;
        else if (mContext.getPackageName().equals("com.abus.app2camplus.gcm"))
            return true;
        else if (mContext.getPackageName().equals("com.smartwares.smartwaresview.gcm"))
            return false;

        Log.d(TAG, "**isShowArmFunction: isSupportSecurityDisable = " + device.getParam().isSupportSecurityDisable());
        return device.getParam().isSupportSecurityDisable();
    }

    public boolean getFlagAutoLoginStatus(Context context, String mDID)
    {
        Log.d(TAG, "getFlagAutoLogin: ");
        return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, mDID);
    }

    public String getAdminPassword(Context context, String mDID)
    {
        Log.d(TAG, "getAdminPassword: ");
        return AutoLoginPreferenceHelper.getAdminPassword(context, mDID);
    }

    public void setArmSettingStatus(byte[] data)
    {
        Log.d(TAG, "setArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
        mEx_IOCTRL_ArmSetting.setData(data);
    }

    public int setArmSetting(boolean status, String adminPassword)
    {
        Log.d(TAG, "setArmSetting: enable = " + status);
        return mEx_IOCTRL_ArmSetting.setArmSetting(status, adminPassword);
    }

    public void getArmSettingStatus()
    {
        Log.d(TAG, "getArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
        mEx_IOCTRL_ArmSetting.getArmSettingStatus();
    }

    public boolean isPasswordAuthorized()
    {
        return mEx_IOCTRL_ArmSetting.isAuthorized();
    }
}
