package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.ByteArrayConvert;

/**
 * One camera found by a LAN search: its device id as received and the IP address it answered from.
 */
public class SearchLAN_Result {
    byte[] devId;
    String ip;

    public SearchLAN_Result(byte[] devId, String ip) {
        this.devId = devId;
        this.ip = ip;
    }

    /** The device id as text, without the NUL bytes that pad it. */
    public String getDevId() {
        return ByteArrayConvert.Companion.toString(devId, 0, devId.length);
    }
}
