package com.lorsatec.sdk.p2p.device.sensor;

/**
 * Every flag starts false, so a sensor type missing from the byte array reads as unsupported. The
 * no-argument constructor leaves all flags false.
 */
public class SupportedSensorManager implements SupportedSensorInterface {

    protected boolean isSupportMagnetic=false; //0x10
    protected boolean isSupportPir=false; //0x11
    protected boolean isSupportRemote=false; //0x16
    protected boolean isSupportIndoorSiren=false; //0x25
    protected boolean isSupportPowerSwitch=false; //0x26
    protected boolean isSupportSmokeDetector=false; //0x37
    protected boolean isSupportButton=false; //0x15
    protected boolean isSupportTag=false; //0x19

    protected boolean isSupportDoorchime=false; //0x28


    public SupportedSensorManager() {
    }

    /**
     * Order and repeats in the array don't matter, because a code seen twice just sets the same
     * flag again. Codes not listed below are ignored. An empty array leaves every flag false.
     */
    public SupportedSensorManager(byte[] supportSensors) {

        // each byte is a sensor type code the device supports
        for(byte value:supportSensors){
            // Case labels must fit a signed byte (0x00..0x7F as written). All listed codes do.
            switch (value){
                case 0x10:
                    isSupportMagnetic=true;
                    break;
                case 0x11:
                    isSupportPir=true;
                    break;
                case 0x16:
                    isSupportRemote=true;
                    break;
                case 0x25:
                    isSupportIndoorSiren=true;
                    break;
                case 0x26:
                    isSupportPowerSwitch=true;
                    break;
                case 0x37:
                    isSupportSmokeDetector=true;
                    break;
                case 0x15:
                    isSupportButton=true;
                    break;
                case 0x19:
                    isSupportTag=true;
                    break;
                case 0x28:
                    isSupportDoorchime=true;
                    break;



            }
        }


    }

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
