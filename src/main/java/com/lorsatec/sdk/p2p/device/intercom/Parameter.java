package com.lorsatec.sdk.p2p.device.intercom;

/**
 * Intercom audio parameters of a phone model.
 */
public interface Parameter {
    int getAudioMode();

    float getAmpDtoA();

    float getAmpDtoAOneWay();

    int getRecordMode();

    float getAmpAtoD();
}
