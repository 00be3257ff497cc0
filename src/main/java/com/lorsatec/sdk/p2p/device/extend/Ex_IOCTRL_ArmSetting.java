package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

/**
 * Arm state and siren settings of one camera. The 40-byte payload, requests and answers alike:
 * byte 0 arm enable, 1 siren duration in seconds, 2 siren volume, 3 whether the camera accepted
 * the admin password (answers only), 8-39 the admin password (arm requests only).
 */
public class Ex_IOCTRL_ArmSetting {
    public final static int SET_ARM_SETTING_REQ = 0x0350;
    public final static int SET_ARM_SETTING_RESP = 0x0351;
    public final static int GET_ARM_SETTING_REQ = 0x0352;
    public final static int GET_ARM_SETTING_RESP = 0x0353;
    public final static int SET_SIREN_SETTING_REQ = 0x0354;
    public final static int SET_SIREN_SETTING_RESP = 0x0355;
    public final static int ARM_SETTING_LENGTH = 40;

    // The app's lists: siren durations in seconds and siren volumes, by position.
    private static final int[] SIREN_DURING_LIST = {10, 30, 60, 120, 180};
    private static final int[] SIREN_VOLUME_LIST = {1, 2, 3};

    private P2PDev m_curCamera = null;
    private boolean armEnable = false;
    private int sirenDuring = 0;
    private int sirenVolume = 0;
    private boolean authorized = false;

    public Ex_IOCTRL_ArmSetting(P2PDev curCamera) {
        m_curCamera = curCamera;
    }

    /**
     * Asks the camera; its answer has to be fed to setData.
     */
    public int getArmSettingStatus() {
        byte[] data = new byte[ARM_SETTING_LENGTH];
        Arrays.fill(data, (byte) 0);
        return m_curCamera.sendIOCtrl_outer(GET_ARM_SETTING_REQ, data, data.length);
    }

    /**
     * Takes an answer of the camera; a short one is ignored.
     */
    public void setData(byte[] data) {
        if (data == null || data.length < 4)
            return;
        armEnable = data[0] != 0;
        sirenDuring = data[1] & 255;
        sirenVolume = data[2] & 255;
        authorized = data[3] != 0;
    }

    public boolean isArmEnable() {
        return armEnable;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * The admin password is cut to 32 bytes. Returns the send result.
     */
    public int setArmSetting(boolean enable, String adminPassword) {
        byte[] data = new byte[ARM_SETTING_LENGTH];
        Arrays.fill(data, (byte) 0);
        data[0] = (byte) (enable ? 1 : 0);
        byte[] pwd = adminPassword.getBytes();
        System.arraycopy(pwd, 0, data, 8, Math.min(pwd.length, 32));
        return m_curCamera.sendIOCtrl_outer(SET_ARM_SETTING_REQ, data, data.length);
    }

    /**
     * during in seconds and volume as the lists above hold them, each cut to one byte.
     */
    public int setSirenSetting(int during, int volume) {
        byte[] data = new byte[ARM_SETTING_LENGTH];
        Arrays.fill(data, (byte) 0);
        data[1] = (byte) during;
        data[2] = (byte) volume;
        return m_curCamera.sendIOCtrl_outer(SET_SIREN_SETTING_REQ, data, data.length);
    }

    /**
     * The position of the current siren duration in the list; 0 for a value not in it.
     */
    public int getSirenDuringPosition() {
        return positionOf(SIREN_DURING_LIST, sirenDuring);
    }

    public int getSirenVolumePosition() {
        return positionOf(SIREN_VOLUME_LIST, sirenVolume);
    }

    private static int positionOf(int[] list, int value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value)
                return i;
        }
        return 0;
    }
}
