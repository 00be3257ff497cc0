/*
 * Turns a device's list of supported sensor type codes into one boolean flag per sensor kind, and
 * answers SupportedSensorInterface queries from those flags. Only the byte-array constructor sets
 * flags, and the getters just read them. An instance's answers are therefore fixed once it is
 * built, unless a subclass writes the protected fields.
 */
package com.lorsatec.sdk.p2p.device.sensor;

import com.lorsatec.sdk.p2p.device.extend.SensorInfo;

public class SupportedSensorManager implements SupportedSensorInterface {

    /**
     * Each flag defaults to false and is set true only when its matching SensorInfo code appears
     * in the constructor's array.
     */
    protected boolean isSupportMagnetic=false; //0x10
    protected boolean isSupportPir=false; //0x11
    protected boolean isSupportRemote=false; //0x16
    protected boolean isSupportIndoorSiren=false; //0x25
    protected boolean isSupportPowerSwitch=false; //0x26
    protected boolean isSupportSmokeDetector=false; //0x37
    protected boolean isSupportButton=false; //0x15
    protected boolean isSupportTag=false; //0x19

    protected boolean isSupportDoorchime=false; //0x28


    /**
     * Leaves every flag false, so all queries answer false.
     */
    public SupportedSensorManager() {
    }

    /**
     * Order and repeats in the array don't matter, since a case only ever turns its flag on:
     * {TYPE_PIR, TYPE_TAG, TYPE_PIR} sets just isSupportPir and isSupportTag. Codes with no case
     * are skipped, an empty array leaves all flags false, and a null array throws
     * NullPointerException in the for-each.
     */
    public SupportedSensorManager(byte[] supportSensors) {

        // each byte is a sensor type code the device supports
        for(byte value:supportSensors){
            // The case labels are the byte type codes of SensorInfo.
            switch (value){
                case SensorInfo.TYPE_MAGNETIC:
                    isSupportMagnetic=true;
                    break;
                case SensorInfo.TYPE_PIR:
                    isSupportPir=true;
                    break;
                case SensorInfo.TYPE_REMOTE:
                    isSupportRemote=true;
                    break;
                case SensorInfo.TYPE_INDOOR_SIREN:
                    isSupportIndoorSiren=true;
                    break;
                case SensorInfo.TYPE_POWER_SWITCH:
                    isSupportPowerSwitch=true;
                    break;
                case SensorInfo.TYPE_SMOKE_DETECTOR:
                    isSupportSmokeDetector=true;
                    break;
                case SensorInfo.TYPE_BUTTON:
                    isSupportButton=true;
                    break;
                case SensorInfo.TYPE_TAG:
                    isSupportTag=true;
                    break;
                case SensorInfo.TYPE_DOORCHIME:
                    isSupportDoorchime=true;
                    break;



            }
        }


    }

    /**
     * A plain read of the flag; the remaining getters follow the same pattern.
     */
    @Override
    public boolean isSupportMagnetic() {
        return isSupportMagnetic;
    }

    @Override
    public boolean isSupportPir() {
        return isSupportPir;
    }

    @Override
    public boolean isSupportRemote() {
        return isSupportRemote;
    }

    @Override
    public boolean isSupportIndoorSiren() {
        return isSupportIndoorSiren;
    }

    @Override
    public  boolean isSupportPowerSwitch() {
        return isSupportPowerSwitch;
    }

    @Override
    public boolean isSupportSmokeDetector() {
        return isSupportSmokeDetector;
    }

    @Override
    public boolean isSupportButton() {
        return isSupportButton;
    }

    @Override
    public boolean isSupportTag() {
        return isSupportTag;
    }

    @Override
    public boolean isSupportDoorchime() {
        return isSupportDoorchime;
    }

}
