package com.lorsatec.sdk.p2p.device.extend;

/**
 * The camera's brightness values by slider position (0 to 10).
 */
public class Ex_IOCTRLGetVideoBrightnessResp {
    private static final int[] BRIGHTNESS_ARRAY = {0, 25, 51, 76, 102, 128, 153, 178, 204, 229, 255};

    /**
     * A position past either end gives the value at that end.
     */
    public int getBrightnessArrayValue(int sliderPosition) {
        int position = Math.max(0, Math.min(sliderPosition, BRIGHTNESS_ARRAY.length - 1));
        return BRIGHTNESS_ARRAY[position];
    }
}
