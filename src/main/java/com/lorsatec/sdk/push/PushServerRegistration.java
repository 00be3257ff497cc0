/*
 * Starts push registration for this app: reads the stored unique id, URL-encodes it, points the
 * ServerUtilities singleton at the given server and asks Firebase for an instance id token. When
 * the token arrives it is stored in ServerUtilities.regId. It is used first for reg_client, then
 * for reg_mapping of every row held in DatabaseHelper. A failed token request clears the cached
 * registration state instead.
 */
package com.lorsatec.sdk.push;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsatec.sdk.database.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PushServerRegistration {


    private DeviceUniqueID mDeviceUniqueID;

    private Context mActivity = null;



    /**
     * Building DeviceUniqueID here saves the id on first run or starts its Wi-Fi retry, so the id
     * may already exist when registerGCM runs.
     */
    public PushServerRegistration(Context context){
        mActivity=context;
        mDeviceUniqueID= new DeviceUniqueID(context);
    }

    public void registerGCM(String pushServerURL){
        // The literal key is the same as DeviceUniqueID.KEY_UNIQUE_ID.
        String wifiCUID= mDeviceUniqueID.getPreference("key_unique_id");
        String encodeWifiMAC = null;
        try {
            // With no id saved yet (waiting for Wi-Fi), encodeWifiMAC stays null and getRegID
            // keeps its earlier id. UTF-8 is always supported, so the catch is not expected to run.
            if (wifiCUID != null)
                encodeWifiMAC = URLEncoder.encode(wifiCUID, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final ServerUtilities fcmUtil = ServerUtilities.getInstance();
        // Set before getRegID, because the requests built in the completion callback are sent to
        // this URL.
        fcmUtil.setServerURL(pushServerURL);
        fcmUtil.getRegID(mActivity, encodeWifiMAC, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("ContentValues", "getInstanceId failed", task.getException());
                    // Marks the client unregistered and drops the cached device list, so both
                    // requests are sent again on the next successful run.
                    fcmUtil.setRegisteredOnServer(mActivity, false);
                    fcmUtil.setDIDListOnServer(mActivity, null);
                } else {
                    // Get new Instance ID token
                    ServerUtilities.regId = task.getResult().getToken();
                    // Log

                    Log.d("ContentValues", "InstanceID Token:" + ServerUtilities.regId);

                    //new RGC to register client
                    fcmUtil.registClient();
                    //new RGA to let account map did
                    registerMapping();
                }
            }

            // Joins column 1 and column 2 (passed through DatabaseHelper.decodeString) of every
            // row into two comma lists in row order. It then URL-encodes the column 1 list as a
            // whole, so its commas become %2C: rows (a, X) and (b, Y) give id "X,Y" and aliases
            // "a%2Cb". With no rows or a failed load both lists stay empty, and registerAllDevice
            // still runs.
            private void registerMapping() {
                StringBuilder id = new StringBuilder();
                StringBuilder aliases = new StringBuilder();
                DatabaseHelper dbHelp = new DatabaseHelper(mActivity);
                Cursor cursor=null;
                try {
                    cursor=dbHelp.loadAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor!=null&&cursor.getCount()>0){
                    cursor.moveToFirst();
                    aliases=new StringBuilder(cursor.getString(1));
                    id=new StringBuilder(DatabaseHelper.decodeString(cursor.getString(2)));
                    // Starts at 1 because the first row was already read above.
                    for (int i=1;i<cursor.getCount();i++){
                        cursor.moveToNext();
                        aliases.append(",").append(cursor.getString(1));
                        id.append(",").append(DatabaseHelper.decodeString(cursor.getString(2)));
                    }
                    try {
                        String SOUserID= URLEncoder.encode(aliases.toString(), "utf-8");
                        aliases=new StringBuilder(SOUserID);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The cursor and helper are closed before the request is sent, since only the
                // joined strings are needed.
                if (cursor!=null)
                    cursor.close();
                dbHelp.close();
                fcmUtil.registerAllDevice(id.toString(),aliases.toString());
            }
        });
    }


    /**
     * Null until DeviceUniqueID has saved an id.
     */
    public String getUniqueIdType() {

        return mDeviceUniqueID.getPreference(DeviceUniqueID.KEY_UNIQUE_ID_TYPE);
    }
}
