/*
 * Holds nothing: the constructor accepts a device model string and does not store it.
 */
package com.lorsatec.sdk.p2p.device.features;

public final class Features {
    public Features(String deviceModel) {
    }
}
