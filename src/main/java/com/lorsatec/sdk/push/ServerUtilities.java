/*
 * Singleton that carries push registration state and talks to the push server over HTTP GET.
 * getRegID records the context and the encoded client id and starts the Firebase token request.
 * The caller's completion callback then sets the static regId and calls registClient and
 * registerAllDevice, each of which builds an apns.php query and sends it on a RequestTask. Results
 * are cached in a private SharedPreferences file as a registered flag and a mapped device list,
 * each valid for one day after it is written, so an unchanged state sends no request.
 */
package com.lorsatec.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerUtilities{

    private final static String TAG = "ServerUtilities";

    /**
     * Key for receive push message from server
     */
    private static String RECEIVE_PUSH_MESSAGE = "Haven't receive anything !";

    /**
     * Reset by each getRegID call and replaced by each HTTP response body that RequestTask reads.
     */
    private static String SERVER_REGISTRATION_RESULT = "Open dialog again";

    private final static String PREFERENCES = "com.lorsatec.gcm";
    private final static String REGISTERED_ON_SERVER = "registeredOnServer";
    private static final String PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME = "registeredServerExpirationTime";
    private static final String DID_LIST_ON_SERVER = "didListOnServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static ServerUtilities uniqInstance;

    /**
     * Weak so the singleton does not keep the context alive; every step that needs the context
     * returns early once it is cleared.
     */
    private WeakReference<Context> weakContextRef;

    /**
     * Empty until the token callback sets it; registClient and registerAllDevice send nothing
     * while it is null or empty.
     */
    public static String regId = "";

    public String reg_client = null;

    public String reg_mapping = null;

    private String SERVER_URL = null;

    /**
     * Sent as cuid. Keeps its last value when getRegID gets null, and is "" before any non-null
     * value arrives.
     */
    private String encodeWifiMAC = "";

    public static synchronized ServerUtilities getInstance(){
        if (uniqInstance==null){
            uniqInstance= new ServerUtilities();
        }
        return uniqInstance;
    }

    /**********************  doRGC - RegistClient()   *********************************/

    /*
     * get Instance ID when success
     */
    void getRegID(Context activity, String wifiMac, final OnCompleteListener<InstanceIdResult> onCompleteListener) {
        // Each call replaces the context reference used by later requests.
        weakContextRef=new WeakReference<>(activity);
        if (wifiMac!=null){
            encodeWifiMAC=wifiMac;
        }
        // The listener runs later, when the token task completes; the result text below is reset
        // right away, before any response.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(onCompleteListener);
        setServerRegistrationResult("Open dialog again");
    }

    /**
     * Sends reg_client only when a token exists, the context is alive and no unexpired registered
     * flag is stored. For token T, package p and client id C, the query is
     * cmd=reg_client&token=T&appid=p&alias=0&pst=gcm&cuid=C. The flag is set only when the
     * response contains "Success to register"; any other reply leaves it unset, so the next call
     * sends again.
     */
    void registClient() {
        Log.w(TAG, "enter registClient");
        if(regId == null || regId.equals("")) {
            return;
        }
        Context context = weakContextRef.get();
        if(context==null){
            return;
        }

        if(isRegisteredOnServer(context) == false){

            //<RGC>
            reg_client = PARAMETER_CMD +"="+ CMD_REGISTER_CLINET + "&" + PARAMETER_TOKEN + "=" + regId + "&" + PARAMETER_APPID + "=" + context.getPackageName() + "&" + PARAMETER_ALIAS + "=" + DEFAULT_GCM_ALIAS + "&pst=" + PUSH_SERVER_APPLY_GCM + "&cuid=" + encodeWifiMAC;
            Log.w(TAG, "reg_client = " + reg_client);

            getServerRequest(reg_client, new OnRequestTaskListener() {
                @Override
                public void onPostExecute(String result) {
                    Log.w(TAG, "reg_client response = " + result);
                    if(result.contains("Success to register")){
                        Log.v(TAG, "Success to register on server");
                        Context context = weakContextRef.get();
                        if(context==null){
                            return;
                        }
                        setRegisteredOnServer(context, true);
                    }
                }
            });
        }
    }

    /**********************  doRGA - RegistAlias()   *********************************/

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }


    /*
     * check registration status
     */
    private boolean isRegisteredOnServer(Context context){
        final SharedPreferences prefs = getGCMPreferences(context);
        boolean isRegistered = prefs.getBoolean(REGISTERED_ON_SERVER, false);
        Log.v(TAG, "Is registered on server: " + isRegistered);
        long expirationTime = prefs.getLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME, -1);
        long now = System.currentTimeMillis();
        if (now > expirationTime) {
            Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
            return false;
        }
        return isRegistered;
    }

    /*
     * set registration status to preferences
     */
    void setRegisteredOnServer(Context context, boolean flag) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REGISTERED_ON_SERVER, flag);
        // set the flag's expiration date (one day)
        long expirationTime = System.currentTimeMillis() + 86400000L;
        Log.v(TAG, "Setting setRegisteredOnServer status until " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    /***********************  Request operation Class ***********************/

    public class RequestTask extends AsyncTask<String, String, String> {

        ServerUtilities.OnRequestTaskListener listener;
        RequestTask(ServerUtilities.OnRequestTaskListener listener){
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                HttpGet httpGet = new HttpGet(uri[0]);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity;
                String responseText = null;
                entity = response.getEntity();
                if (entity != null) {
                    responseText = EntityUtils.toString(entity, "utf-8");
                    // The shared result text is updated before the listener sees the body.
                    setServerRegistrationResult(responseText);
                    listener.onPostExecute(responseText);
                    Log.w(TAG, "result:" + responseText);
                }
                return responseText;
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Appends the already-encoded query to SERVER_URL + "/apns.php?". Tasks run on the shared
     * thread pool, so reg_client and reg_mapping can be in flight together and finish in either
     * order.
     */
    private void getServerRequest(String parameter, OnRequestTaskListener listener) {
        String url = SERVER_URL +"/apns.php?" + parameter;
        ServerUtilities.RequestTask requestTask = new ServerUtilities.RequestTask(listener);
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private interface OnRequestTaskListener{
        void onPostExecute(String result);
    }

    /***********************  Device Mapping ***********************/

    boolean registerAllDevice( String SODeviceID, String SOUserID){

        if(regId == null || regId.equals("")) {
            return false;
        }
        Context context=weakContextRef.get();
        if (context==null){
            return false;
        }

        if (!equalsDIDListOnServer(context,SODeviceID)){

            reg_mapping = PARAMETER_CMD + "=" + CMD_REGISTER_MAPPING + "&" + PARAMETER_TOKEN + "=" + regId + "&" + PARAMETER_DID + "=" + SODeviceID + "&" + PARAMETER_APPID + "=" + context.getPackageName() + "&" + PARAMETER_ALIAS + "=" + SOUserID + "&pst=" + PUSH_SERVER_APPLY_GCM + "&cuid=" + encodeWifiMAC;
            Log.w(TAG, "reg_mapping = " + reg_mapping);
            getServerRequest(reg_mapping, new OnRequestTaskListener() {
                @Override
                public void onPostExecute(String result) {
                    Log.w(TAG, "reg_mapping response = " + result);
                    if(!result.equals("")) {
                        Context context = weakContextRef.get();
                        if(context==null){
                            return;
                        }
                        // The reply is split on the literal [service], and part 0 (whatever
                        // precedes the first marker) is ignored. Each later part containing
                        // "mapping is OK" contributes the text between "Device(" and the next ")",
                        // skipping the 7 characters of "Device(". For example,
                        // "x[service]Device(A) mapping is OK[service]Device(B) mapping is OK"
                        // stores "A,B".
                        String[] dids = result.split("\\[service]");
                        Log.v(TAG, "dids.length = " + dids.length);
                        if(dids.length < 1) return;
                        // No marker at all means no device was mapped, so an empty list is cached.
                        if(dids.length == 1) {
                            setDIDListOnServer(context, "");
                            return;
                        }
                        StringBuilder dids_on_server = new StringBuilder("");
                        for(int i = 1; i < dids.length ;i++){
                            String did_ok = dids[i];
                            if(did_ok.contains(ServerUtilities.DEVICE_REGISTRATION_RESULT_OK)) {
                                int did_start = did_ok.indexOf("Device(");
                                if(did_start != -1) {
                                    int did_end = did_ok.indexOf(")", did_start);
                                    dids_on_server.append(did_ok, did_start + 7, did_end);
                                    if(i != dids.length - 1){
                                        dids_on_server.append(",");
                                    }
                                }
                            }
                        }
                        Log.v(TAG, "didListOnServer = " + dids_on_server);
                        setDIDListOnServer(context, dids_on_server.toString());
                    }
                }
            });
        }

        return true;
    }

    /*
     * check is the session already mapping with did
     */
    private boolean equalsDIDListOnServer(Context context, String didList) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String value = prefs.getString(DID_LIST_ON_SERVER, null);
        Log.v(TAG, "DID list on server: " + value);
        if(value != null)
        {
            boolean equals = value.equalsIgnoreCase(didList);
            if(equals == true)
            {
                long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
                long now = System.currentTimeMillis();
                if (now > expirationTime) {
                    Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
                    return false;
                }
            }
            return equals;
        }
        return false;
    }

    /**
     * Same one-day expiry as the registered flag; a null list removes the stored value, so
     * equalsDIDListOnServer returns false.
     */
    void setDIDListOnServer(Context context, String didList) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DID_LIST_ON_SERVER, didList);
        // set the flag's expiration date (one day)
        long expirationTime = System.currentTimeMillis() + 86400000L;
        Log.v(TAG, "Setting setDIDListOnServer status until " +
                new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    /**
     * Must be set before registClient or registerAllDevice, because getServerRequest reads it when
     * building each URL.
     */
    void setServerURL(String URL){
        this.SERVER_URL = URL;
    }


    /**
     * @param message the RECEIVE_PUSH_MESSAGE to set
     */
    public static void setPushMessage(String message) {
        RECEIVE_PUSH_MESSAGE = message;
    }

    public static String getPushMessage(){
        return RECEIVE_PUSH_MESSAGE;
    }

    public static String getServerRegistrationResult() {
        return SERVER_REGISTRATION_RESULT;
    }

    private static String setServerRegistrationResult(String result) {
        SERVER_REGISTRATION_RESULT = result;
        return SERVER_REGISTRATION_RESULT;
    }




    /***********************  Final Variables for server ***********************/

    private final static String PARAMETER_TOKEN = "token";
    private final static String PARAMETER_APPID = "appid";
    private final static String PARAMETER_ALIAS = "alias";
    private final static String PARAMETER_DID = "did";
    private final static String PARAMETER_CMD = "cmd";

    /**
     * Values of the cmd key; each selects one request type.
     */
    private final static String CMD_REGISTER_CLINET = "reg_client"; // register client
    private final static String CMD_REGISTER_MAPPING = "reg_mapping"; // register pair of alias and did

    /**
     * Substring that marks a part of a reg_mapping reply as a mapped device.
     */
    private final static String DEVICE_REGISTRATION_RESULT_OK = "mapping is OK";

    /**
     * The alias that registClient always sends.
     */
    private final static String DEFAULT_GCM_ALIAS = "0";

    private final static String PUSH_SERVER_APPLY_GCM = "gcm";


}
