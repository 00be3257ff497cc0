/*
 * Builds the device's push-notification set and get requests and sends them through a P2PDev. It
 * also stores the reply fields that setData decodes, which the two getters return.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_APNS_SERVER_PUSH {
    public final static int SET_APNS_SERVER_PUSH_REQ = 0x45;
    public final static int SET_APNS_SERVER_PUSH_RESP = 0x46;
    public final static int GET_APNS_SERVER_PUSH_REQ = 0x47;
    public final static int GET_APNS_SERVER_PUSH_RESP = 0x48;

    private P2PDev m_curCamera = null;
    private boolean notifyEnable = false;
    private int language = 0;

    public EX_IOCTRL_APNS_SERVER_PUSH(P2PDev curCamera) {
        m_curCamera = curCamera;
    }


    public void setNotification(boolean enableNotify, int languageCode) {
        DebugName.Debug(
                DebugName.NOTIFICATION_SETTING,
                "setNotification",
                "EX_IOCTRL_APNS_SERVER_PUSH",
                "enable=" + enableNotify + " locale=" + languageCode);

        // The payload is 8 bytes: byte 0 is 1 to enable and 0 to disable, byte 1 is the language
        // code cut to its low 8 bits, and the rest are zero.
        int APNS_INFO_SIZE = 8;
        byte[] APNS_INFO = new byte[APNS_INFO_SIZE];
        Arrays.fill(APNS_INFO, (byte) 0);
        APNS_INFO[0] = (byte) (enableNotify ? 1 : 0);
        APNS_INFO[1] = (byte) languageCode;
        m_curCamera.sendIOCtrl_outer(SET_APNS_SERVER_PUSH_REQ, APNS_INFO, APNS_INFO.length);
    }

    public int getNotification() {
        int APNS_INFO_SIZE = 8;
        byte[] APNS_INFO = new byte[APNS_INFO_SIZE];
        Arrays.fill(APNS_INFO, (byte) 0);
        // Returns the send call's result, not the setting; the getters reflect only what setData
        // last decoded.
        return m_curCamera.sendIOCtrl_outer(GET_APNS_SERVER_PUSH_REQ, APNS_INFO, APNS_INFO.length);
    }

    /**
     * pData needs at least 2 bytes. Any nonzero first byte means enabled, and the language byte is
     * signed, so a code of 200 reads back as -56.
     */
    public void setData(byte[] pData){
        this.notifyEnable = (pData[0] ==0 ) ? false : true;
        this.language = pData[1];
    }


    public boolean getNotifyEnable(){
        return  this.notifyEnable;
    }
    public int getNotificationLanguage(){
        return this.language;
    }

}
