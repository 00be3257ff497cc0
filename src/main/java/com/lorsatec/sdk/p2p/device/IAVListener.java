package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;

/**
 * Session and audio/video events of a P2PDev. updateAVInfo carries the session state codes
 * 5001 to 5009 with the device as param.
 */
public interface IAVListener {
    void updateAVInfo(int iMsgType, Object param, int iAVChannelNumber, int iAudioOutputOpenState);

    void updateAVInfo2(int iMsgType, Object param, int iAVChannelNumber, int iAudioOutputOpenState);

    void updateVFrame(Bitmap bmpFrame, Object param);
}
