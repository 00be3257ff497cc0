/*
 * Settings for Sony handsets: while enabled, audio mode 3, record mode 7, 3.0 for both getAmpDtoA
 * values and 4.0 for getAmpAtoD.
 */
package com.lorsatec.sdk.p2p.device.intercom;

public class SonyBrand extends AudioRecordPara {
    protected static boolean isMe(final String brandName) {
        // The match is exact but ignores case; a null brand throws.
        return brandName.equalsIgnoreCase("sony");
    }

    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 3.0f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 3.0f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getRecordMode() {
        return enabled ? 7 : RECORD_MODE_DISABLE;
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 4.0f : AMP_A_TO_D_DISABLE;
    }
}
