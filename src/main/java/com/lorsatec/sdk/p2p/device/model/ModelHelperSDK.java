package com.lorsatec.sdk.p2p.device.model;

/**
 * Model-dependent details of cameras that are not of the OV series.
 */
public class ModelHelperSDK {
    /**
     * The file extension of a downloaded recording.
     */
    public String getVideoSubName() {
        return ".avi";
    }
}
