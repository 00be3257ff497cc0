/*
 * Settings for any Samsung handset not caught by the S6 or S5 model checks: while enabled, audio
 * mode 3, record mode 7, 2.5 for both getAmpDtoA values and 3.5 for getAmpAtoD.
 */
package com.lorsatec.sdk.p2p.device.intercom;

public class SamsungBrand extends AudioRecordPara {
    /**
     * The match is exact but ignores case, so "Samsung" and "SAMSUNG" both qualify; a null brand
     * throws.
     */
    protected static boolean isMe(String brandName) {
        return brandName.equalsIgnoreCase("samsung");
    }

    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 2.5f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 2.5f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getRecordMode() {
        return enabled ? 7 : RECORD_MODE_DISABLE;
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 3.5f : AMP_A_TO_D_DISABLE;
    }
}
