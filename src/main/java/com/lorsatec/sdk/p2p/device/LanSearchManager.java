/*
 * Finds devices on the local network: a background thread broadcasts a fixed UDP probe to port
 * 7200, collects replies until none arrives within the timeout, and hands the de-duplicated list
 * to the listener. isStart, guarded by synchronizedLock, allows one search per manager at a time
 * and is cleared when the thread ends or by stopSearch. stopSearch does not interrupt the socket;
 * the thread still waits out its timeout and then drops the result.
 */
package com.lorsatec.sdk.p2p.device;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class LanSearchManager {

    private static final String TAG = "LanSearchManager";

    private static final int UDP_SERVER_PORT = 7200;
    // Where the probe goes; a setting, so that runs and tests can point it at their own network.
    public static String GROUP_IP = "255.255.255.255";
    /**
     * Milliseconds; it is the socket read timeout, so it bounds each wait for a reply rather than
     * the whole search.
     */
    private static final int DEFAULT_TIMEOUT = 850;
    private static final int MAX_RECEIVE_DATA_LENGTH = 124;

    private SearchLanThread searchLanThread;

    private int soTimeout = DEFAULT_TIMEOUT;
    private OnSearchListener searchListener;
    private Object synchronizedLock = new Object();
    private boolean isStart = false;

    public interface OnSearchListener {
        void onSearch(LinkedList<SearchLAN_Result> list);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * 開啟搜尋
     */
    public void startSearch() {
        synchronized (synchronizedLock) {
            if (isStart) return;
            isStart = true;
        }
        searchLanThread = new SearchLanThread();
        searchLanThread.start();
    }

    /**
     * 開啟搜尋並設定搜尋timeout時間
     */
    public void startSearch(int timeout) {
        // A search already under way keeps the timeout it read when its thread started; the new
        // value serves the next search.
        this.soTimeout = timeout;
        startSearch();
    }

    /**
     * 停止搜尋
     */
    public void stopSearch() {
        synchronized (synchronizedLock) {
            if (!isStart) return;
            isStart = false;
        }
        searchLanThread.stopThread();
    }

    /**
     * 搜尋可用的DEV裝置.<p/>
     * 廣播搜尋封包後持續接收回應，直到逾時為止
     */
    private static synchronized LinkedList<SearchLAN_Result> searchLAN(int timeout) {
        // Static synchronized, so only one search across all managers binds port 7200 at a time.
        byte[] PING = new byte[]{
                0x57, 0x41, 0x49, 0x30, 0x00, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                (byte)0xA8, (byte)0x9E, (byte)0xB6, (byte)0xCF, 0x00, 0x00, 0x00, 0x00
        };

        LinkedList<SearchLAN_Result> devResultList = new LinkedList<>();
        DatagramSocket socket = null;
        DatagramPacket receivePacket;
        DatagramPacket sendPacket;
        try {
            socket = new DatagramSocket(UDP_SERVER_PORT);
            socket.setSoTimeout(timeout);
            socket.setReuseAddress(true);

            try {
                InetAddress streamServerAddr = InetAddress.getByName(GROUP_IP);

                sendPacket = new DatagramPacket(PING, PING.length, streamServerAddr, UDP_SERVER_PORT);
                socket.setBroadcast(true);
                socket.send(sendPacket);

                try {
                    while (true) {
                        System.out.println("Receiving message...");

                        // A fresh buffer per reply: fields are read at fixed offsets, so leftover
                        // bytes from a longer earlier reply would otherwise show through; replies
                        // over 124 bytes are cut.
                        final byte[] receiveBuffer = new byte[MAX_RECEIVE_DATA_LENGTH];
                        receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                        receivePacket.setLength(receiveBuffer.length);

                        socket.receive(receivePacket);
                        String receiveIP = receivePacket.getAddress().toString();
                        // toString gives "host/address" with an empty host part for a received
                        // address, so dropping the first character leaves the bare address.
                        receiveIP = receiveIP.substring(1, receiveIP.length());

                        String headID = new String(receivePacket.getData(), 0, 4, "UTF-8");
                        // Bytes 0 to 3 hold the header and the 17 bytes from offset 16 the device
                        // id.
                        String receivedStreamID = new String(receivePacket.getData(), 16, 17, "UTF-8");

                        Log.v("hsc","receiveData = " + new String(receivePacket.getData(), "UTF-8"));
                        // Replies with another header are ignored and receiving goes on.
                        if (headID.equals("WAI1")) {
                            boolean alreadyListed = false;

                            // Ids compare ignoring case; for a duplicate the first reply's address
                            // is kept.
                            for (int i = 0; i < devResultList.size(); i++) {
                                if (receivedStreamID.equalsIgnoreCase(devResultList.get(i).getDevId())) {
                                    alreadyListed = true;
                                    break;
                                }
                            }

                            if (!alreadyListed) {
                                devResultList.add(new SearchLAN_Result(receivedStreamID.getBytes(), receiveIP));
                            }

                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout is the normal end; the devices found so far are returned.
                    System.out.println("Timeout reached!!! " + e);
                }
            } catch (SocketException e) {
                Log.w(TAG, "SocketException: Broadcast fail! " + e.getMessage());
            } catch (IOException e) {
                Log.w(TAG, "IOException: Receive packet fail! " + e.getMessage());
            }
        } catch (SocketException e) {
            // If port 7200 cannot be bound the result is an empty list.
            Log.w(TAG, "Open socket UDP 7200 fail! " + e.getMessage());
        }

        if (socket != null) {
            socket.close();
        }
        return devResultList;
    }

    private class SearchLanThread extends Thread {
        volatile boolean isCancel = false;

        @Override
        public void run() {
            super.run();
            LinkedList<SearchLAN_Result> list = searchLAN(soTimeout);
            // A cancelled search drops its list; stopSearch has already cleared isStart.
            if (isCancel)
                return;
            // No null check: a listener must be set before the search ends.
            searchListener.onSearch(list);
            //搜尋結束，允許再次搜尋
            synchronized (synchronizedLock) {
                isStart = false;
            }
        }

        public void stopThread() {
            isCancel = true;
        }
    }
}
