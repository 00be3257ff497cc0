/*
 * Declares one yes-or-no query per sensor kind, so callers can ask which sensors a device reports
 * as supported.
 */
package com.lorsatec.sdk.p2p.device.sensor;

/**
 * The sensor types a device reports as supported.
 */
public interface SupportedSensorInterface {
    boolean isSupportMagnetic();

    boolean isSupportPir();

    boolean isSupportRemote();

    boolean isSupportIndoorSiren();

    boolean isSupportPowerSwitch();

    boolean isSupportSmokeDetector();

    boolean isSupportButton();

    boolean isSupportTag();

    boolean isSupportDoorchime();
}
