/*
 * Settings for handsets taken as a Galaxy S5, by model prefix or by exact name. Every enabled
 * value here equals the matching disable constant, so setEnabled changes nothing that this class
 * returns.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import java.util.Arrays;
import java.util.List;

public class SamsungGalaxyS5 extends AudioRecordPara {
    /**
     * These are exact names that the prefix tests in isMe miss.
     */
    private static List<String> specialDeviceName = Arrays.asList("SC-04F", "SCL23", "SAMSUNG-SM-G900AZ", "SAMSUNG-SM-G900A", "SM-S903VL");

    protected static boolean isMe(String name) {
        // "SM-G906L" matches by prefix, while "SCL23" matches only through the list; the list test
        // is case-sensitive.
        return name.startsWith("SM-G900") || name.startsWith("SM-G906") || specialDeviceName.contains(name);
    }

    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 1.0f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 2.25f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getRecordMode() {
        return enabled ? 1 : RECORD_MODE_DISABLE;
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 3.0f : AMP_A_TO_D_DISABLE;
    }
}
