/*
 * Downloads camera firmware and pushes it to a P2P device over IO control commands. checkServer
 * fetches a version file, checkLocal reuses files already on disk, startDownload fetches the image
 * and checks its MD5, and startUpgrade announces the file to the device. The device's reply 239,
 * and later 245, arrive through the listener callbacks and are posted to a handler on a private
 * HandlerThread. That handler starts the frame-by-frame send or reports success. Results go to one
 * OnCheckListener and one OnOTAListener at a time; each start method replaces the stored listener.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lorsatec.sdk.general.DownloadFileAsyncTask;

import com.lorsatec.sdk.general.VerifyMD5;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * OTA manager
 */
public final class OTAManager implements IAVListener, IRecvIOCtrlListener{
    private Context context;
    P2PDev camera;
    private OnOTAListener onOTAListener;
    private OnCheckListener onCheckListener;
    /**
     * Bound to handlerThread's looper; every IO control and AV callback from the camera is posted
     * here, so handleMessage runs on that thread rather than the caller's.
     */
    private Handler handler;
    /**
     * Kept only so stopDownload and destroy can stop the image download that is running.
     */
    private GetImageFileAsyncTask imageFileAsyncTask;
    /** HandlerThread */
    private HandlerThread handlerThread = new HandlerThread("HandlerThread");

    /**
     * HAS_NEW_VERSION and NO_NEW_VERSION go only to OnCheckListener; the zero and negative codes
     * below go to either listener.
     */
    public static final int HAS_NEW_VERSION = 1;
    public static final int NO_NEW_VERSION = 2;
    public static final int RESULT_SUCCESSFUL = 0;
    public static final int FAIL_404 = -4;
    public static final int FAIL_DOWNLOAD_IMAGE = -2;
    public static final int FAIL_MKDIR = -3;
    public static final int FAIL_NO_INITIALIZE = -1;
    public static final int FAIL_UNKNOWN = -99;
    public static final int FAIL_FIRMWARE_UPDATE = -5;

    /**
     * Creates the manager for the given camera and registers it as the camera's listener.
     */
    public OTAManager(Context context, P2PDev camera) {
        this.context = context;
        this.camera = camera;
        // The handler must exist before registration, because any callback that arrives after
        // registerP2PDev posts straight to it.
        initHandlerLooper();
        registerP2PDev();
    }

    /**
     * Handler to get message
     */
    private void initHandlerLooper() {
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 239 is expected after startUpgrade has sent command 238; the send loop runs
                    // on its own thread so this looper stays free to deliver 245 while frames are
                    // still going out.
                    case 0xef://239
                        if(null != camera) {
                            new Thread(new Runnable() {
                                @Override
                                public final void run() {
                                    sendFirmwareFile(camera.getFirmwareFilePath());
                                }
                            }).start();
                        } else {
                            returnResult(FAIL_NO_INITIALIZE);
                        }
                        break;
                    case 0xf5://245
                        // 245 is reported to the OTA listener as a finished upgrade.
                        returnResult(RESULT_SUCCESSFUL);
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Streams the file to the camera in numbered frames and reports percentage progress after each
     * frame the camera accepts.
     */
    void sendFirmwareFile(String firmwareFileName) {
        FileInputStream fis = null;
        try {
            File fileIn = new File(firmwareFileName);
            fis = new FileInputStream(fileIn);
            // Each frame carries at most 1004 bytes, with frame indexes counted from 0.
            byte buffer[] = new byte[1004];
            int resendCountMax = 150;
            int nLen, nLenWOSend;

            int frameIdx = 0;
            int nTotalLen = 0;
            // whole file size, taken before anything is read
            int nFileLen = fis.available();
            int ret = 0;

            // For an empty file the first read returns -1, so the loop is skipped, ret stays 0, no
            // progress is reported and the isDdv step still runs.
            nLen = fis.read(buffer, 0, buffer.length);
            nLenWOSend = nLen;
            while (nLen > 0) {
                ret = camera.sendFirmwareFile(frameIdx, buffer, nLen, resendCountMax);

                // The first negative return ends the loop, leaves the remaining frames unsent and
                // leads to FAIL_FIRMWARE_UPDATE below.
                if (ret < 0) {
                    Log.v("hsc", "sendFirmwareFile ret = " + ret);
                    break;
                }
                nTotalLen += nLenWOSend;
                // For a 2510-byte file the frames are 1004, 1004 and 502 bytes, giving progress
                // 100400/2510 = 40, then 80, then 100.
                int progress = (nTotalLen * 100 / nFileLen);
                progressUpdate(progress);
                frameIdx++;
                nLen = fis.read(buffer, 0, buffer.length);
                nLenWOSend = nLen;
            }
            if (ret < 0) {
                returnResult(FAIL_FIRMWARE_UPDATE);
            } else if (camera.isDdv()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                camera.sendIOCtrl_outer(244, null, 0);
            }

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            returnResult(FAIL_FIRMWARE_UPDATE);
            try {
                if (fis != null) fis.close();
            } catch (Exception e1) {
            }
        }
    }

    private void registerP2PDev() {
        if (null != camera) {
            this.camera.regAVListener(this);
            this.camera.regRecvIOCtrlListener(this);
        }
    }

    public final HandlerThread getHandlerThread() {
        return this.handlerThread;
    }

    /**
     * The handler stays bound to the thread started in the constructor, so a thread set here only
     * changes which thread destroy quits.
     */
    public final void setHandlerThread(HandlerThread handlerThread) {
        this.handlerThread = handlerThread;
    }

    /**
     * destory ota manager
     */
    public final void destroy() {
        // Listeners are cleared first so that late results from a download task or the send thread
        // hit the null checks and are dropped.
        this.onOTAListener = null;
        this.onCheckListener = null;
        unRegisterP2PDev();
        stopDownload();
        this.handlerThread.quit();
        this.handlerThread.interrupt();
    }

    private void unRegisterP2PDev() {
        if (null != camera) {
            this.camera.unregAVListener(this);
            this.camera.unregRecvIOCtrlListener(this);
        }
    }

    /**
     * check version
     */
    public final void checkServer(OnCheckListener onCheckListener) {
        // The listener is stored before the camera check, so FAIL_NO_INITIALIZE still reaches it.
        this.onCheckListener = onCheckListener;
        if (null != this.camera) {
            String fileName = this.camera.getFirmwareFolderPath();
            File folder = new File(fileName);
            if (!folder.exists()) {
                try {
                    folder.mkdirs();
                } catch (SecurityException e) {
                    this.returnCheckResult(FAIL_MKDIR);
                    return;
                }
            }

            fileName = this.camera.getFirmwareVersionFilePath();
            File file = new File(fileName);
            // A version file left by an earlier check is removed, so a HAS_NEW_VERSION result can
            // only come from the file this download writes.
            if (file.exists()) {
                file.delete();
            }

            GetVesionFileAsyncTask task = new GetVesionFileAsyncTask(this.context, fileName);
            Log.v("hsc", "the version url = " + this.camera.getFirmwareVersionFileUrl());
            // The outcome is reported later by GetVesionFileAsyncTask.onPostExecute, not by this
            // method.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.camera.getFirmwareVersionFileUrl());
        } else {
            this.returnCheckResult(FAIL_NO_INITIALIZE);
        }

    }

    private void progressUpdate(int progress) {
        if (null != this.onOTAListener) {
            onOTAListener.onProgressUpdate(progress);
        }

    }

    private void returnCheckResult(int result) {
        // Results without a version carry an empty string rather than null.
        this.returnCheckResult(result, "");
    }

    private void returnCheckResult(int result, String version) {
        if (null != this.onCheckListener) {
            onCheckListener.onCheckResult(result, version);
        }

    }

    void returnResult(int result) {
        if (null != this.onOTAListener) {
            onOTAListener.onResult(result);
        }

    }

    /**
     * check whether server version is updated with local version
     */
    public final void checkLocal(OnCheckListener onCheckListener) {
        // Reuses files from an earlier download: HAS_NEW_VERSION needs the image and the version
        // file to exist and the camera to rate that version as greater. Otherwise both files are
        // deleted and NO_NEW_VERSION is reported.
        this.onCheckListener = onCheckListener;
        if (null != this.camera) {
            String firmwareFilePath = this.camera.getFirmwareFilePath();
            File file = new File(firmwareFilePath);
            String versionFilePath = this.camera.getFirmwareVersionFilePath();
            File versionFile = new File(versionFilePath);
            Log.v("hsc", "imageFile = " + file.exists());
            Log.v("hsc", "versionFile = " + versionFile.exists());
            Log.v("hsc", "isFileVersionGreater = " + this.camera.isFileVersionGreater(versionFile));
            if (file.exists() && versionFile.exists() && this.camera.isFileVersionGreater(versionFile)) {
                this.returnCheckResult(HAS_NEW_VERSION);
                return;
            }

            if (file.exists()) {
                file.delete();
            }

            if (versionFile.exists()) {
                versionFile.delete();
            }

            this.returnCheckResult(NO_NEW_VERSION);
        } else {
            this.returnCheckResult(FAIL_NO_INITIALIZE);
        }
    }

    /**
     * start download
     */
    public final void startDownload(OnOTAListener onOTAListener) {
        // The image and MD5 URLs are derived from the version file on disk, the one checkServer
        // downloads; the outcome arrives through GetImageFileAsyncTask.
        this.onOTAListener = onOTAListener;
        if (null != this.camera) {
            String versionFileName = this.camera.getFirmwareVersionFilePath();
            File versionFile = new File(versionFileName);
            String md5FileUrl = this.camera.getFirmwareMD5FileUrl(versionFile);
            Log.v("hsc", "startDownload, md5File = " + md5FileUrl);
            String imageFileName = this.camera.getFirmwareFilePath();
            this.imageFileAsyncTask = new GetImageFileAsyncTask(this.context, imageFileName, md5FileUrl);
            GetImageFileAsyncTask task = this.imageFileAsyncTask;
            if(null != task) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.camera.getFirmwareFileUrl(versionFile));
            }
        } else {
            this.returnResult(FAIL_NO_INITIALIZE);
        }

    }

    /**
     * stop download
     */
    public final void stopDownload() {
        // Does nothing if no download has been started.
        if (null != this.imageFileAsyncTask) {
            this.imageFileAsyncTask.stop();
        }

    }

    /**
     * start ota update
     */
    public final void startUpgrade(OnOTAListener onOTAListener) {
        // Only announces the file here; the frames are sent once the device answers with 239.
        this.onOTAListener = onOTAListener;
        if (null != this.camera) {
            String firmwareFilePath = this.camera.getFirmwareFilePath();
            this.sendFirmwareFileInfo(firmwareFilePath);
        } else {
            this.returnResult(FAIL_NO_INITIALIZE);
        }

    }

    /**
     * Builds a 36-byte payload for command 238: "FW.BIN" at offset 0, zeros after it, and the file
     * length at bytes 32 to 35. For example, 2510 bytes is 0x09CE, written as CE 09 00 00.
     */
    private void sendFirmwareFileInfo(String firmwareFileName) {
        try {
            File fileIn = new File(firmwareFileName);
            FileInputStream fis = new FileInputStream(fileIn);
            int nFileLen = fis.available();
            byte[] data = new byte[36];
            System.arraycopy("FW.BIN".getBytes("UTF-8"), 0, data, 0, "FW.BIN".length());

            System.arraycopy(this.longToUnsignedLongByteArray_Little(nFileLen), 0, data, 32, 4);
            this.camera.sendIOCtrl_outer(238, data, data.length);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            returnResult(FAIL_FIRMWARE_UPDATE);
        }

    }

    private byte[] longToUnsignedLongByteArray_Little(long value) {
        // Keeps only the low four bytes, least significant first.
        return new byte[]{(byte)value, (byte)(value >>> 8), (byte)(value >>> 16), (byte)(value >>> 24)};
    }

    /**
     * The command id becomes msg.what, which is the only field the handler's switch reads; any
     * payload is attached under the key "data".
     */
    public void onRecvIOCtrlData(int commandId, Object device, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = commandId;
        msg.obj = device;
        if (null != data) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }

        handler.sendMessage(msg);
    }

    public void updateVFrame(Bitmap bitmap, Object param) {}
    public void updateAVInfo2(int what, Object param, int arg1, int arg2) {}

    /**
     * AV events share the same message path and switch as IO control replies.
     */
    public void updateAVInfo(int commandId, Object device, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = commandId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = device;
        handler.sendMessage(msg);
    }

    /**
     * Downloads the image and fetches its MD5 on a separate thread at the same time; the result is
     * decided only after both have finished.
     */
    final class GetImageFileAsyncTask extends DownloadFileAsyncTask {
        private final String fileName;
        String md5FileUrl;
        String imageMD5;
        Thread md5Thread;

        public GetImageFileAsyncTask(Context context, final String fileName, String md5File) {
            super(context, fileName);
            this.fileName = fileName;
            this.md5FileUrl = md5File;
            setTrustAllHosts(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            md5Thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    // The first 32 characters of the first line are taken as the checksum, with
                    // 5-second connect and read timeouts; on any failure or a non-200 status
                    // imageMD5 stays null.
                    HttpClient client = new DefaultHttpClient();
                    HttpGet method = new HttpGet(md5FileUrl);

                    try {
                        HttpParams params = client.getParams();
                        HttpConnectionParams.setConnectionTimeout(params, 5000);
                        HttpConnectionParams.setSoTimeout(params, 5000);
                        HttpResponse response = client.execute(method);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            HttpEntity entity = response.getEntity();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                            String line = reader.readLine();
                            reader.close();
                            imageMD5 = line.subSequence(0, 32).toString();
                            Log.v("hsc", "GetImageFile onPreExecute imageMD5 = " + imageMD5);
                        }
                    } catch (Exception e) {
                    }

                }
            });
            md5Thread.start();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Download progress goes to the same onProgressUpdate that later receives send
            // progress.
            progressUpdate(values[0]);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.v("hsc", "GetImageFile onPostExecute result = " + result.intValue());
            // Zero means the download finished; any other value is reported as FAIL_404.
            if (result.intValue() == 0) {
                // The MD5 is fetched beside the image: wait for it before checking.
                try {
                    md5Thread.join();
                } catch (InterruptedException e) {
                }
                if (VerifyMD5.checkMD5(this.imageMD5, new File(fileName))) {
                    returnResult(RESULT_SUCCESSFUL);
                } else {
                    returnResult(FAIL_DOWNLOAD_IMAGE);
                }
            } else {
                returnResult(FAIL_404);
            }

        }

        @Override
        public void stop() {
            super.stop();
        }
    }

    private final class GetVesionFileAsyncTask extends DownloadFileAsyncTask {
        private final String fileName;

        public GetVesionFileAsyncTask(Context context, String fileName) {
            super(context, fileName);
            this.fileName = fileName;
            setTrustAllHosts(false);
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.v("hsc", "onPostExecute result = " + result.intValue());
            // The version string is passed on only with HAS_NEW_VERSION; a 404 result maps to
            // FAIL_404 and any other non-zero result maps to FAIL_UNKNOWN.
            if (result.intValue() == RESULT_SUCCESSFUL) {
                File file = new File(fileName);
                if (file.exists() && camera.isFileVersionGreater(file)) {
                    returnCheckResult(HAS_NEW_VERSION, camera.getVersionCodeFromFile(file));
                } else {
                    returnCheckResult(NO_NEW_VERSION);
                }
            } else if (result.intValue() == 404) {
                returnCheckResult(FAIL_404);
            } else {
                returnCheckResult(FAIL_UNKNOWN);
            }

        }
    }
    /**
     * onProgressUpdate receives 0 to 100, first for the download and then for the send; onResult
     * receives the codes defined above.
     */
    public interface OnOTAListener {
        void onProgressUpdate(int progress);

        void onResult(int result);
    }

    public interface OnCheckListener {
        void onCheckResult(int result, String version);
    }
}
