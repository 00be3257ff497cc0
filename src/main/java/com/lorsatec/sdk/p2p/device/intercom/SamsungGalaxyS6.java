/*
 * Settings for handsets taken as a Galaxy S6: while enabled, the same values SamsungBrand gives
 * (mode 3, record 7, gains 2.5, 2.5 and 3.5).
 */
package com.lorsatec.sdk.p2p.device.intercom;

import java.util.Arrays;
import java.util.List;

public class SamsungGalaxyS6 extends AudioRecordPara {
    private static List<String> specialDeviceName = Arrays.asList("SAMSUNG-SM-G920AZ", "SAMSUNG-SM-G920A", "SM-S906L", "SM-S907VL");

    protected static boolean isMe(final String name) {
        // "SM-G920F" matches by prefix; "SM-S906L" only by exact list entry. No S5 prefix overlaps
        // "SM-G920", so the S6 check running first takes no S5 handsets.
        return name.startsWith("SM-G920") || specialDeviceName.contains(name);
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
