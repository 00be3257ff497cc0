package com.lorsatec.sdk.p2p.device;

import android.os.Environment;
import android.util.Log;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.auth.AuthType;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_AuthHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.io.Record;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One camera and its session. The session runs over TCP to the address set with
 * setServerAddress. Every message is one channel byte (CH_*), a 16-byte head and its payload:
 * the login with an Ex_AuthHead, IO control messages with an AVIOCtrlHead, the AV channel with an
 * AVFrameHead. The answer to an IO control request of type T comes back as T+1 and goes to every
 * registered IRecvIOCtrlListener; session states go to the IAVListeners as codes 5001 to 5009.
 */
public class P2PDev {
    private static final String TAG = "P2PDev";

    // Session states, reported through IAVListener.updateAVInfo(state, this, 0, 0)
    private static final int STATE_CONNECTING = 5001;
    private static final int STATE_CONNECTED = 5002;
    private static final int STATE_WRONG_PASSWORD = 5003;
    private static final int STATE_NOT_THERE = 5004;
    private static final int STATE_NO_ANSWER = 5005;
    private static final int STATE_DISCONNECTED = 5006;
    private static final int STATE_CONNECT_FAILED = 5009;

    private static final int CH_AUTH = 0;
    private static final int CH_IOCTRL = 1;
    private static final int CH_AV = 2;
    private static final int CH_WAKEUP = 3;
    private static final int HEAD_LEN = 16;
    private static final int AUTH_FIELD_LEN = 32;
    private static final int LOGIN_TIMEOUT_MS = 3000;

    private static final int IOTYPE_FWVER_RESP = 6;
    private static final int IOTYPE_DEVINFO_REQ = 83;
    private static final int IOTYPE_DEVINFO_RESP = 84;
    // Recording download: request 7, answered with 8 (ThreadDownload's progress type). Byte 0 is
    // the command: 17 start (the recording's time in ms at 8-15), Record's DOWNLOAD_CANCEL (19)
    // cancel; the answer to 17 echoes it with the recording's size at 8-11 (21 when the camera
    // has no such recording).
    private static final int IOTYPE_RECORD_REQ = 7;
    private static final int IOTYPE_RECORD_RESP = 8;
    private static final int RECORD_DOWNLOAD_START = 17;
    private static final int IOTYPE_FIRMWARE_FRAME_REQ = 0xF2;
    private static final int IOTYPE_FIRMWARE_FRAME_RESP = 0xF3;
    private static final int FIRMWARE_FRAME_WAIT_MS = 200;

    // AV channel states that getAVChannelStatus reports
    private static final int AV_NONE = 0;
    private static final int AV_OPEN = 1;
    private static final int AV_CLOSED_ERROR = 3;
    private static final int AV_CLOSED = 4;

    private static String sServerHost = "127.0.0.1";
    private static int sServerPort = 0;
    private static String sFirmwareServerUrl = "";

    private long _id = 0;
    private String cam_name = "";
    private String dev_id1 = "";
    private String uid = "";
    private String view_pwd = "";
    private String modelOfDevInfo = "";

    public P2PParam mParam = new P2PParam();

    private final List<IAVListener> mAVListeners = new CopyOnWriteArrayList<IAVListener>();
    private final List<IRecvIOCtrlListener> mIOCtrlListeners = new CopyOnWriteArrayList<IRecvIOCtrlListener>();

    private Thread mSessionThread = null;
    private volatile Socket mSocket = null;
    private volatile boolean mConnected = false;
    private volatile boolean mClosing = false;
    private volatile boolean mReportedConnected = false;
    private ExecutorService mSender = null;

    private final FIFO mFifoFile = new FIFO();
    private volatile int mAVChannelStatus = AV_NONE;
    private volatile boolean mDownloadEnd = false;
    private volatile ThreadDownload mThreadDownload = null;
    private volatile long mDownloadUTCTime = 0;
    private final ModelHelperSDK mModelHelperSDK = new ModelHelperSDK();

    private final Object mFirmwareLock = new Object();
    private int mFirmwareFrameAck = -1;

    /**
     * Points every session at the camera server (the stand-in camera on this machine).
     */
    public static void setServerAddress(String host, int port) {
        sServerHost = host;
        sServerPort = port;
    }

    /**
     * The base URL of the firmware server, without a trailing slash.
     */
    public static void setFirmwareServerUrl(String url) {
        sFirmwareServerUrl = url;
    }

    // ------------------------------------------------------------------ identity

    public void set_id(long id) {
        _id = id;
    }

    public void setCam_name(String name) {
        cam_name = name;
    }

    public void setDev_id1(String did) {
        dev_id1 = (did == null) ? "" : did;
    }

    /**
     * The UID the session logs in with, from the DID.
     */
    public void assembleUID() {
        uid = dev_id1.trim().toUpperCase();
    }

    public void setView_pwd(String pwd) {
        view_pwd = (pwd == null) ? "" : pwd;
    }

    public void setModelOfDevInfo(String model) {
        modelOfDevInfo = (model == null) ? "" : model;
    }

    public P2PParam getParam() {
        return mParam;
    }

    // ------------------------------------------------------------------ listeners

    public void regAVListener(IAVListener listener) {
        if (!mAVListeners.contains(listener))
            mAVListeners.add(listener);
    }

    public void unregAVListener(IAVListener listener) {
        mAVListeners.remove(listener);
    }

    public void regRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        if (!mIOCtrlListeners.contains(listener))
            mIOCtrlListeners.add(listener);
    }

    public void unregRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        mIOCtrlListeners.remove(listener);
    }

    /**
     * Hands a message to every registered IRecvIOCtrlListener.
     */
    public void updateRecvIOCtrl(int type, byte[] data) {
        for (IRecvIOCtrlListener listener : mIOCtrlListeners)
            listener.onRecvIOCtrlData(type, this, data);
    }

    private void reportState(int state) {
        Log.d(TAG, uid + " state " + state);
        for (IAVListener listener : mAVListeners)
            listener.updateAVInfo(state, this, 0, 0);
        if (state == STATE_DISCONNECTED)
            updateRecvIOCtrl(STATE_DISCONNECTED, new byte[0]);
    }

    // ------------------------------------------------------------------ session

    /**
     * Starts the session: the login runs in a background thread and its outcome goes to the
     * IAVListeners as a state code (5002 once logged in and the device information came).
     */
    public void connect() {
        startSession(null);
    }

    /**
     * Sends the wake-up pattern to a sleeping camera, then logs in as connect does. A camera that
     * stays asleep does not answer: 5005.
     */
    public void wakeUp(String pattern) {
        startSession(pattern == null ? "" : pattern);
    }

    /**
     * Ends the session; the listeners are not told.
     */
    public void disconnect() {
        Socket socket;
        synchronized (this) {
            mClosing = true;
            socket = mSocket;
        }
        closeQuietly(socket);
    }

    public boolean isConnect() {
        return mConnected;
    }

    private synchronized void startSession(final String wakeUpPattern) {
        if (mSessionThread != null)
            return;
        mClosing = false;
        mReportedConnected = false;
        mSocket = new Socket();
        mSessionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSession(mSocket, wakeUpPattern);
            }
        }, "P2PDev-" + uid);
        mSessionThread.setDaemon(true);
        mSessionThread.start();
    }

    private void runSession(Socket socket, String wakeUpPattern) {
        reportState(STATE_CONNECTING);
        int endState = 0;
        try {
            socket.connect(new InetSocketAddress(sServerHost, sServerPort), LOGIN_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (this) {
                mSender = Executors.newSingleThreadExecutor();
            }
            if (wakeUpPattern != null) {
                byte[] pattern = wakeUpPattern.getBytes();
                writeFrame(out, CH_WAKEUP, authHead(0, pattern.length), pattern);
            }
            byte[] auth = new byte[AUTH_FIELD_LEN * 2];
            byte[] uidBytes = uid.getBytes();
            byte[] pwdBytes = view_pwd.getBytes();
            System.arraycopy(uidBytes, 0, auth, 0, Math.min(uidBytes.length, AUTH_FIELD_LEN));
            System.arraycopy(pwdBytes, 0, auth, AUTH_FIELD_LEN, Math.min(pwdBytes.length, AUTH_FIELD_LEN));
            writeFrame(out, CH_AUTH, authHead(AuthType.Companion.getAUTH_TYPE_REQ(), auth.length), auth);

            socket.setSoTimeout(LOGIN_TIMEOUT_MS);
            byte[][] frame = readFrame(in);
            Ex_AuthHead authHead = new Ex_AuthHead();
            authHead.setData(frame[1]);
            if (frame[0][0] != CH_AUTH || authHead.getAuthType() != AuthType.Companion.getAUTH_TYPE_OK()) {
                endState = STATE_WRONG_PASSWORD;
                return;
            }
            socket.setSoTimeout(0);
            mConnected = true;
            // The device information fills mParam; 5002 is reported once it has come.
            byte[] devInfoReq = new byte[P2PParam.LENGTH];
            sendIOCtrl_outer(IOTYPE_DEVINFO_REQ, devInfoReq, devInfoReq.length);
            while (true) {
                frame = readFrame(in);
                if (frame[0][0] == CH_IOCTRL)
                    onIOCtrl(frame[1], frame[2]);
                else if (frame[0][0] == CH_AV)
                    onAVFrame(frame[1], frame[2]);
            }
        } catch (SocketTimeoutException e) {
            endState = mConnected ? STATE_DISCONNECTED : STATE_NO_ANSWER;
        } catch (EOFException e) {
            // The server drops a login for a UID that no camera has.
            endState = mConnected ? STATE_DISCONNECTED : STATE_NOT_THERE;
        } catch (IOException e) {
            endState = mConnected ? STATE_DISCONNECTED : STATE_CONNECT_FAILED;
        } finally {
            closeQuietly(socket);
            boolean closing;
            synchronized (this) {
                closing = mClosing;
                mConnected = false;
                mSocket = null;
                mSessionThread = null;
                if (mSender != null)
                    mSender.shutdown();
                mSender = null;
                if (mAVChannelStatus == AV_OPEN)
                    mAVChannelStatus = closing ? AV_CLOSED : AV_CLOSED_ERROR;
            }
            if (endState != 0 && !closing)
                reportState(endState);
        }
    }

    private void onIOCtrl(byte[] head, byte[] data) {
        AVIOCtrlHead ioCtrlHead = new AVIOCtrlHead();
        ioCtrlHead.setData(head, 0);
        int type = ioCtrlHead.getIOCtrlType();
        if (type == IOTYPE_DEVINFO_RESP)
            mParam.setData(data);
        else if (type == IOTYPE_FWVER_RESP && data.length >= 4)
            mParam.setFirmwareVersion(Packet.byteArrayToInt_Little(data, 0));
        else if (type == IOTYPE_RECORD_RESP && data.length >= 12 && data[0] == RECORD_DOWNLOAD_START
                && mDownloadUTCTime != 0) {
            mThreadDownload = new ThreadDownload(this, dev_id1, mModelHelperSDK, mDownloadUTCTime,
                    Packet.byteArrayToInt_Little(data, 8));
            mDownloadUTCTime = 0;
            mThreadDownload.start();
        } else if (type == IOTYPE_FIRMWARE_FRAME_RESP && data.length >= 4) {
            synchronized (mFirmwareLock) {
                mFirmwareFrameAck = Packet.byteArrayToInt_Little(data, 0);
                mFirmwareLock.notifyAll();
            }
        }
        updateRecvIOCtrl(type, data);
        if (type == IOTYPE_DEVINFO_RESP && !mReportedConnected) {
            mReportedConnected = true;
            reportState(STATE_CONNECTED);
        }
    }

    /**
     * AV payloads go to the FIFO that ThreadDownload drains. The flag byte carries the
     * percentage sent so far (AVFrameHead.getPercentage), 100 marking the end of the file. An
     * empty frame is the camera closing the channel: the download is stopped.
     */
    private void onAVFrame(byte[] head, byte[] data) {
        AVFrameHead frameHead = new AVFrameHead();
        frameHead.setData(head, 0);
        if (frameHead.getPercentage() >= 100)
            mDownloadEnd = true;
        if (data.length > 0) {
            mFifoFile.addLast(frameHead.getCodecID(), data, data.length);
        } else if (mAVChannelStatus == AV_OPEN) {
            // stopThread joins the download, so not on this thread. One that was stopped already
            // (its whole size came) is left alone.
            final ThreadDownload download = mThreadDownload;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (download != null && download.isAlive() && !download.isDownloading())
                            Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (download == mThreadDownload)
                        manuel_stopDownload(false);
                }
            }).start();
        }
    }

    /**
     * Sends an IO control message. More than 0 when it was handed to the session, negative when
     * there is no session. data may be null when len is 0.
     */
    public int sendIOCtrl_outer(int type, byte[] data, int len) {
        final byte[] payload = new byte[len];
        if (data != null)
            System.arraycopy(data, 0, payload, 0, len);
        final byte[] head = new byte[HEAD_LEN];
        System.arraycopy(Packet.shortToByteArray_Little((short) type), 0, head, 0, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) len), 0, head, 2, 2);
        synchronized (this) {
            final Socket socket = mSocket;
            if (!mConnected || socket == null || mSender == null)
                return -1;
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeFrame(socket.getOutputStream(), CH_IOCTRL, head, payload);
                    } catch (IOException e) {
                        Log.e(TAG, "send " + type + " failed: " + e);
                        closeQuietly(socket);
                    }
                }
            });
        }
        return HEAD_LEN + len;
    }

    public int sendIOCtrl_LightingControl(byte[] lighting) {
        return sendIOCtrl_outer(Ex_IOCTRL_LIGHTING.IOTYPE_SET_LIGHTING_REQ, lighting, lighting.length);
    }

    private static byte[] authHead(int type, int size) {
        byte[] head = new byte[HEAD_LEN];
        System.arraycopy(Packet.shortToByteArray_Little((short) type), 0, head, 0, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) size), 0, head, 2, 2);
        return head;
    }

    private static void writeFrame(OutputStream out, int channel, byte[] head, byte[] payload) throws IOException {
        byte[] frame = new byte[1 + HEAD_LEN + payload.length];
        frame[0] = (byte) channel;
        System.arraycopy(head, 0, frame, 1, HEAD_LEN);
        System.arraycopy(payload, 0, frame, 1 + HEAD_LEN, payload.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /**
     * Reads one message: {channel}, head, payload. The payload size is read from the head of the
     * message's channel.
     */
    private static byte[][] readFrame(DataInputStream in) throws IOException {
        byte[] channel = new byte[1];
        in.readFully(channel);
        byte[] head = new byte[HEAD_LEN];
        in.readFully(head);
        int size;
        if (channel[0] == CH_AV) {
            AVFrameHead frameHead = new AVFrameHead();
            frameHead.setData(head, 0);
            size = frameHead.getDataSize();
        } else if (channel[0] == CH_IOCTRL) {
            AVIOCtrlHead ioCtrlHead = new AVIOCtrlHead();
            ioCtrlHead.setData(head, 0);
            size = ioCtrlHead.getDataSize();
        } else {
            Ex_AuthHead authHead = new Ex_AuthHead();
            authHead.setData(head);
            size = authHead.getDataSize();
        }
        byte[] payload = new byte[size];
        in.readFully(payload);
        return new byte[][]{channel, head, payload};
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    // ------------------------------------------------------------------ recording download

    public FIFO getFifoFile() {
        return mFifoFile;
    }

    /**
     * 4 once the AV channel was closed normally, 3 after an error.
     */
    public int getAVChannelStatus() {
        return mAVChannelStatus;
    }

    /**
     * Whether the camera marked the end of the file it streamed.
     */
    public boolean checkIfDownloadEnd() {
        return mDownloadEnd;
    }

    /**
     * Asks the camera for the recording that starts at utcTime (ms); the camera's answer gives
     * its size and starts a ThreadDownload that saves what the AV channel brings. Stopped by
     * manuel_stopDownload. Negative when there is no session.
     */
    public int startDownload(long utcTime) {
        mFifoFile.removeAll();
        mDownloadEnd = false;
        mAVChannelStatus = AV_OPEN;
        mDownloadUTCTime = utcTime;
        byte[] data = new byte[16];
        data[0] = (byte) RECORD_DOWNLOAD_START;
        for (int i = 0; i < 8; i++)
            data[8 + i] = (byte) (utcTime >>> (8 * i));
        return sendIOCtrl_outer(IOTYPE_RECORD_REQ, data, data.length);
    }

    /**
     * Stops the running download; cancelled tells the camera that it was cancelled
     * (Record's DOWNLOAD_CANCEL).
     */
    public void manuel_stopDownload(boolean cancelled) {
        if (cancelled) {
            byte[] data = new byte[16];
            data[0] = (byte) Record.Companion.getDOWNLOAD_CANCEL();
            sendIOCtrl_outer(IOTYPE_RECORD_REQ, data, data.length);
        }
        if (mAVChannelStatus == AV_OPEN)
            mAVChannelStatus = AV_CLOSED;
        ThreadDownload download = mThreadDownload;
        mThreadDownload = null;
        if (download != null)
            download.stopThread();
    }

    // ------------------------------------------------------------------ firmware

    /**
     * Where this camera's firmware files are kept on the phone, one folder per DID.
     */
    public String getFirmwareFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/firmware/" + dev_id1 + "/";
    }

    public String getFirmwareVersionFilePath() {
        return getFirmwareFolderPath() + "version.txt";
    }

    public String getFirmwareFilePath() {
        return getFirmwareFolderPath() + "FW.BIN";
    }

    private String getFirmwareModel() {
        String model = mParam.getModelName();
        return model.isEmpty() ? modelOfDevInfo : model;
    }

    /**
     * The firmware server's version file for this camera's model.
     */
    public String getFirmwareVersionFileUrl() {
        return sFirmwareServerUrl + "/" + getFirmwareModel() + "/version.txt";
    }

    public String getFirmwareMD5FileUrl(File versionFile) {
        return sFirmwareServerUrl + "/" + getFirmwareModel() + "/" + getVersionCodeFromFile(versionFile) + ".md5";
    }

    public String getFirmwareFileUrl(File versionFile) {
        return sFirmwareServerUrl + "/" + getFirmwareModel() + "/" + getVersionCodeFromFile(versionFile) + ".bin";
    }

    /**
     * The version the version file names: its first line, "" when it can't be read.
     */
    public String getVersionCodeFromFile(File versionFile) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(versionFile));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Whether the file names a version newer than the one the camera reports running.
     */
    public boolean isFileVersionGreater(File versionFile) {
        String[] file = getVersionCodeFromFile(versionFile).split("\\.");
        String[] running = mParam.getFirmwareVersion().split("\\.");
        try {
            for (int i = 0; i < Math.max(file.length, running.length); i++) {
                int a = i < file.length ? Integer.parseInt(file[i]) : 0;
                int b = i < running.length ? Integer.parseInt(running[i]) : 0;
                if (a != b)
                    return a > b;
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * The cameras that take 0xF4 after the firmware image (DIDs starting with D).
     */
    public boolean isDdv() {
        return dev_id1.startsWith("D");
    }

    /**
     * Sends one firmware frame and waits for the camera to acknowledge its index, resending up
     * to resendCountMax times. length when taken, negative when not.
     */
    public int sendFirmwareFile(int frameIndex, byte[] data, int length, int resendCountMax) {
        byte[] frame = new byte[8 + length];
        System.arraycopy(Packet.intToByteArray_Little(frameIndex), 0, frame, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(length), 0, frame, 4, 4);
        System.arraycopy(data, 0, frame, 8, length);
        for (int i = 0; i < Math.max(1, resendCountMax); i++) {
            synchronized (mFirmwareLock) {
                mFirmwareFrameAck = -1;
                if (sendIOCtrl_outer(IOTYPE_FIRMWARE_FRAME_REQ, frame, frame.length) < 0)
                    return -1;
                try {
                    mFirmwareLock.wait(FIRMWARE_FRAME_WAIT_MS);
                } catch (InterruptedException e) {
                    return -1;
                }
                if (mFirmwareFrameAck == frameIndex)
                    return length;
            }
        }
        return -1;
    }
}
