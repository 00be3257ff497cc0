/*
 * Supports the main device list. It rebuilds a P2PDev from its stored database row, decides
 * whether the arm control is shown, registers for push messages through PushServerRegistration,
 * and offers a saved crash trace for mailing. Arm-setting objects are cached per device in a map,
 * so repeated lookups for the same P2PDev return the same Ex_IOCTRL_ArmSetting. The status,
 * refresh and enable methods act on whichever instance the caller passes back in.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.push.PushServerRegistration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MainHelper implements IAVListener, IRecvIOCtrlListener
{
    private String TAG = MainHelper.class.getSimpleName();
    private Context mContext = null;
    /**
     * Keyed by P2PDev through its equals and hashCode. Entries are added but never removed, so
     * each cached object lives as long as this helper.
     */
    private Map<P2PDev, Ex_IOCTRL_ArmSetting> mArmMap = new HashMap<P2PDev, Ex_IOCTRL_ArmSetting>();
    /**
     * Holds whichever instance getEx_IOCTRL_ArmSetting returned last and is overwritten on each
     * lookup.
     */
    private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;
    private PushServerRegistration mPushServerRegistration;

    public MainHelper(Context context)
    {
        mContext = context;
        mPushServerRegistration = new PushServerRegistration(context);
    }

    /**
     * Always returns a non-null device: if the query throws or finds no row, the result is a blank
     * P2PDev with none of these fields set.
     */
    public P2PDev getLastDeviceFromDatabase(String mDID)
    {
        Log.d(TAG, "getLastDeviceFromDatabase: mDID = " + mDID);
        DatabaseHelper mDBH = new DatabaseHelper(mContext);
        Cursor mCursor = null;
        P2PDev tempDevice = new P2PDev();

        try {
            mCursor = mDBH.loadSpecificDivice(mDID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first row is used; columns 0, 1, 5 and 7 supply the id, name, stored view
        // password and model.
        if (mCursor != null && mCursor.moveToFirst())
        {
            Log.d(TAG, "***getLastDeviceFromDatabase: set_id = " + mCursor.getLong(0) + "\n  setCam_name = " + mCursor.getString(1));
            tempDevice.set_id(mCursor.getLong(0));
            tempDevice.setCam_name(mCursor.getString(1));
            tempDevice.setDev_id1(mDID);
            // Called only after setDev_id1 has stored the ID passed in.
            tempDevice.assembleUID();
            tempDevice.setView_pwd(DatabaseHelper.decodeString(mCursor.getString(5)));
            tempDevice.setModelOfDevInfo(mCursor.getString(7));
        }
        // The cursor is closed whether or not a row was found, and the database helper is closed
        // after it.
        if (mCursor != null)
            mCursor.close();

        mDBH.close();

        return tempDevice;
    }

    /**
     * Same rule as the live-view helper: 720p always hides the control, then two fixed package
     * names decide, and any other package falls back to the device's security-disable capability.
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

    @Override
    public void onRecvIOCtrlData(int arg0, Object arg1, byte[] data)
    {
    }

    @Override
    public void updateAVInfo(int arg0, Object arg1, int arg2, int arg3)
    {
    }

    @Override
    public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3)
    {
    }

    @Override
    public void updateVFrame(Bitmap bmp, Object arg1)
    {
    }

    public void regGCM(String senderId)
    {
        mPushServerRegistration.registerGCM(senderId);
    }

    public String getUniqueIdType()
    {
        return mPushServerRegistration.getUniqueIdType();
    }

    /**
     * Does nothing when no trace file exists. A read error is swallowed, so the mail may carry a
     * partial or empty trace.
     */
    public void reportBug(Context context)
    {
        File file = context.getFileStreamPath("stack.trace");
        if (!file.exists())
        {
            return;
        }

        String totalTrace = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("stack.trace"))))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                totalTrace += line + "\n";
            }
        } catch (IOException e)
        {
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = "Error report";
        String body = "Mail this to crash-report@example.com: \n" + totalTrace + "\n";
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-report@example.com"});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");

        // The file is deleted right after the chooser is started, not after a mail is actually
        // sent, so each trace is offered only once.
        context.startActivity(Intent.createChooser(sendIntent, "Title:"));
        context.deleteFile("stack.trace");
    }

    /**
     * Returns the cached object for a device already seen; otherwise it creates, stores and
     * returns a new one. For example, two calls with the same device give the same instance.
     */
    public Ex_IOCTRL_ArmSetting getEx_IOCTRL_ArmSetting(P2PDev device)
    {
        if (mArmMap.containsKey(device))
            mEx_IOCTRL_ArmSetting = mArmMap.get(device);
        else
        {
            mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);
            mArmMap.put(device, mEx_IOCTRL_ArmSetting);
        }
        Log.d(TAG, "getEx_IOCTRL_ArmSetting:\n  mDevice = " + device.hashCode() + "\n  mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
        return mEx_IOCTRL_ArmSetting;
    }

    public void setArmSettingStatus(Ex_IOCTRL_ArmSetting ex_IOCTRL_ArmSetting, byte[] data)
    {
        Log.d(TAG, "setArmSettingStatus: mEx_IOCTRL_ArmSetting = " + ex_IOCTRL_ArmSetting.hashCode());
        ex_IOCTRL_ArmSetting.setData(data);
    }

    public void getArmSettingStatus(Ex_IOCTRL_ArmSetting ex_IOCTRL_ArmSetting)
    {
        Log.d(TAG, "getArmSettingStatus: mEx_IOCTRL_ArmSetting = " + ex_IOCTRL_ArmSetting.hashCode());
        ex_IOCTRL_ArmSetting.getArmSettingStatus();
    }

    public boolean isArmEnable(Ex_IOCTRL_ArmSetting ex_IOCTRL_ArmSetting)
    {
        Log.d(TAG, "getArmStatus: mEx_IOCTRL_ArmSetting = " + ex_IOCTRL_ArmSetting.hashCode());
        return ex_IOCTRL_ArmSetting.isArmEnable();
    }

    public String getSDKversionName()
    {
        return "1.0.64";
    }
}
