package com.lorsatec.sdk.p2p.device;

/**
 * IO control messages of a P2PDev: the camera's answers (type T+1 for a request of type T), the
 * messages the SDK posts itself with updateRecvIOCtrl, and 5006 when the session drops.
 */
public interface IRecvIOCtrlListener {
    void onRecvIOCtrlData(int type, Object device, byte[] data);
}
