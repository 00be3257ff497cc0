/*
 * Settings for handsets that match no model or brand check: while enabled, audio mode 3, record
 * mode 7, 3.25 for getAmpDtoA and getAmpDtoAOneWay, and 4.25 for getAmpAtoD.
 */
package com.lorsatec.sdk.p2p.device.intercom;

public class Default extends AudioRecordPara {
    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 3.25f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 3.25f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getRecordMode() {
        return enabled ? 7 : RECORD_MODE_DISABLE;
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 4.25f : AMP_A_TO_D_DISABLE;
    }
}
