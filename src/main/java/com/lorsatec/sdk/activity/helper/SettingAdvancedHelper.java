/*
 * Builds fixed-size byte payloads for a device's advanced settings and sends each one with
 * sendIOCtrl_outer, with the numeric command code in the call as the message type. Fetch methods
 * such as fetchTimeZone send only a zero-filled request. Multi-byte integers are written
 * little-endian and strings are copied raw into fixed slots. Firmware goes out as 1024-byte chunks
 * followed by a finish message. Arm and siren calls forward to the one Ex_IOCTRL_ArmSetting made
 * in the device constructor, and auto-login calls go to AutoLoginPreferenceHelper.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;
import android.widget.SeekBar;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;

import java.util.Arrays;

public class SettingAdvancedHelper
{
    private String TAG = SettingAdvancedHelper.class.getSimpleName();
    private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;
    P2PDev m_curCamera;

    /**
     * Leaves the device and the arm object null. Methods that need neither, such as getIPCAMName
     * or isSupportCloud, still work; methods without a null check throw NullPointerException.
     */
    public SettingAdvancedHelper()
    {

    }

    public SettingAdvancedHelper(P2PDev device)
    {
        m_curCamera = device;
        mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);
    }

    public boolean isSupportEmailSnapshotAttachment(boolean isSupport)
    {
        Log.d(TAG, "isSupportEmailSnapshotAttachment: customizedParameter = " + isSupport);
        // The caller's flag gates the device capability: false stays false, and true defers to the
        // device's own setting.
        return (isSupport ? m_curCamera.mParam.isSupportEmailSnapshotAttachment() : isSupport);
    }

    /**
     * A fixed package name or a model starting with CGME forces true; otherwise the caller's flag
     * is returned.
     */
    public boolean isSupportCloud(String packageName, String mDID, String devModel, boolean isSupport)
    {
        if (packageName.equals("com.smartwares.smartwaresview.gcm")){
            return true;
        }else if (devModel.startsWith("CGME")){
            return true;
        }else{
            return isSupport;
        }
    }

    public void fetchTimeZone()
    {
        if (m_curCamera != null)
        {
            byte[] data = new byte[8];
            Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(56, data, data.length);
        }
    }

    public void getDeviceInfoFromRemoteSite()
    {
        if (m_curCamera != null)
        {
            byte[] data = new byte[128];
            Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(83, data, data.length);

            byte[] tmpFWver = new byte[4];
            Arrays.fill(tmpFWver, (byte) 0);
            m_curCamera.sendIOCtrl_outer(5, tmpFWver, tmpFWver.length);
        }
    }

    public void fetchVideoSetting()
    {
        if (m_curCamera != null)
        {
            byte data[] = new byte[8];
            Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(25, data, data.length);
            // The same buffer goes out twice: first all zero, then with byte 0 set to 1 under
            // another command.
            data[0] = 1;
            m_curCamera.sendIOCtrl_outer(128, data, data.length);
        }
    }

    public void fetchRVDPSwitchStatus()
    {
        if (m_curCamera != null)
        {
            byte data[] = new byte[8];
            Arrays.fill(data, (byte) 0);
            m_curCamera.sendIOCtrl_outer(156, data, data.length);
        }
    }

    /**
     * Uses the same command as rebootSystem_FWupgrad; the two differ only in which of bytes 0 and
     * 1 is set. Needs the device constructor, since there is no null check.
     */
    public void rebootSystem()
    {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = 1;
        data[1] = 0;
        m_curCamera.sendIOCtrl_outer(79, data, data.length);
    }

    public void rebootSystem_FWupgrad()
    {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = 0;
        data[1] = 1;
        m_curCamera.sendIOCtrl_outer(79, data, data.length);
    }

    /**
     * Reads bytes 16 to 31, so data needs at least 32 bytes. Each byte becomes one char and NULs
     * are dropped; for example, C a m 1 followed by twelve zeros gives Cam1.
     */
    public String getIPCAMName(byte[] data)
    {
        String str = "";
        for (int i = 16; i < 32; i++)
            str += (char) data[i];

        // Drop the NUL characters from the name
        String newStr = "";
        for (int i = 0; i < str.length(); i++)
        {
            char tempChar = str.charAt(i);
            if (tempChar == 0)
                continue;
            newStr += tempChar;
        }

        return newStr;
    }

    public void getDetectModeLevel()
    {
        byte[] data = new byte[2];
        Arrays.fill(data, (byte) 0);
        if (m_curCamera != null)
            m_curCamera.sendIOCtrl_outer(77, data, data.length);
    }

    public void setDetectModeLevel(SeekBar seekBar_pixel, SeekBar seekBar_Precent)
    {
        byte[] data = new byte[2];
        Arrays.fill(data, (byte) 0);

        // Sliders are inverted before sending: a progress of 30 goes out as 70.
        data[0] = (byte) (100 - seekBar_pixel.getProgress());
        data[1] = (byte) (100 - seekBar_Precent.getProgress());

        if (m_curCamera != null)
            m_curCamera.sendIOCtrl_outer(75, data, data.length);
    }

    public boolean isSupportPasswordJudgment(String devModel)
    {
        return (devModel.startsWith("CGSN") || devModel.startsWith("DGSN") || devModel.startsWith("CGLE") || devModel.startsWith("DGLE") || devModel.startsWith("CGLA") || devModel.startsWith("DGLA"));
    }

    /**
     * Admin text goes at offset 0 and viewer text at offset 32, each at most 32 bytes in the
     * default charset, or arraycopy throws. Returns viewer_pwd only when the send result is
     * positive; otherwise it returns the old password, which is also returned when no device is
     * set.
     */
    public String setDevicePassword(String admin_pwd, String viewer_pwd, String oldPassword)
    {
        String str = oldPassword;

        if (m_curCamera != null)
        {
            byte[] buf = new byte[64];
            Arrays.fill(buf, (byte) 0);
            byte[] admbyte = admin_pwd.getBytes();
            byte[] viebyte = viewer_pwd.getBytes();

            System.arraycopy(admbyte, 0, buf, 0, admbyte.length);
            System.arraycopy(viebyte, 0, buf, 32, viebyte.length);

            int result = m_curCamera.sendIOCtrl_outer(21, buf, buf.length);

            if (result > 0)
                str = viewer_pwd;
        }

        return str;
    }

    public void setAdminPassword(String account, String password)
    {
        if (m_curCamera != null)
        {
            byte[] buf = new byte[64];
            Arrays.fill(buf, (byte) 0);
            byte[] bytes_account = account.getBytes();
            byte[] bytes_password = password.getBytes();

            // Same 64-byte layout as setDevicePassword: account at offset 0, password at offset
            // 32, each at most 32 bytes.
            System.arraycopy(bytes_account, 0, buf, 0, bytes_account.length);
            System.arraycopy(bytes_password, 0, buf, 32, bytes_password.length);
            m_curCamera.sendIOCtrl_outer(49, buf, buf.length);
        }
    }
    
    public void setOutdoorbellEnable(boolean status)
    {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        // The flag goes in byte 1 only; byte 0 stays zero.
        if(status)
            data[1] = 1;
        else data[1] = 0;
        m_curCamera.sendIOCtrl_outer(159, data, data.length);
    }

    public void updateVideoFlip(int position)
    {
        byte[] buf = new byte[8];
        Arrays.fill(buf, (byte) 0);

        // Command 23 is shared with updateEnvironmentMode. Byte 1 is 2 here and 4 there, and the
        // value sits in byte 3 here and in byte 4 there.
        buf[1] = 2;

        buf[3] = (byte) position;
        Log.v("spinVideoFlip", Byte.toString(buf[3]));

        m_curCamera.sendIOCtrl_outer(23, buf, buf.length);
    }

    public void updateVideoBright(int process)
    {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);

        data[0] = 1;
        Ex_IOCTRLGetVideoBrightnessResp ex=new Ex_IOCTRLGetVideoBrightnessResp();
        // The slider position is mapped through getBrightnessArrayValue. The result is written
        // little-endian into bytes 1 to 4, after the 1 in byte 0.
        int proc=ex.getBrightnessArrayValue(process);
        System.arraycopy(Packet.intToByteArray_Little(proc),0, data, 1, 4);
        m_curCamera.sendIOCtrl_outer(130, data, data.length);
    }

    public void updateEnvironmentMode(int position)
    {
        byte[] buf = new byte[8];
        Arrays.fill(buf, (byte) 0);

        buf[1] = 4;

        buf[4] = (byte) position;

        m_curCamera.sendIOCtrl_outer(23, buf, buf.length);
    }

    public void updateMotionDetection(Boolean isDifPercent, int value)
    {
        int second_byte = 0;
        int third_byte = 0;
        if (isDifPercent)
        {
            byte[] data = new byte[2];
            Arrays.fill(data, (byte) 0);
            // value packs two numbers, the part below 1000 and the thousands. For example, 30050
            // gives 50 and 30, which are sent inverted as 50 and 70.
            second_byte = value % 1000;
            third_byte = value / 1000;
            data[0] = (byte) (100 - second_byte);
            data[1] = (byte) (100 - third_byte);

            m_curCamera.sendIOCtrl_outer(75, data, data.length);
        }
        else
        {
        	byte[] data = new byte[8];
        	Arrays.fill(data, (byte) 0);
        	// Otherwise value is sent whole, little-endian in bytes 4 to 7 of an 8-byte buffer.
        	System.arraycopy(Packet.intToByteArray_Little(value), 0, data, 4, 4);

        	m_curCamera.sendIOCtrl_outer(31, data, data.length);
        }
    }
    
    public void updateTimeZone(String timeZone, boolean dayLightSaving)
    {
    	byte[] front = timeZone.getBytes();
        byte[] data = new byte[16];
        // The zone string must fit in 16 bytes or arraycopy throws. A string of 15 or more bytes
        // has its byte 14 replaced by the daylight-saving flag.
        System.arraycopy(front, 0, data, 0, front.length);

        if (dayLightSaving == true)
            data[14] = (byte)1;
        else
            data[14] = (byte)0;

        m_curCamera.sendIOCtrl_outer(54, data, data.length);
    }

    public void Send_Firmware_Image(byte[] image)
    {
        // For example, 2500 bytes gives count 2 and remain 452: two full packets of 4 + 1024
        // bytes, then one more packet, which is always sent, even when remain is 0.
        int count = image.length / 1024;
        int remain = image.length % 1024;
        int extra_bytes = 4; // header holding the chunk length
        int index = 0;

        for (int i = 0; i < count; i++)
        {
            byte[] buf = new byte[1024 + extra_bytes];
            Arrays.fill(buf, (byte) 0);

            // little-endian chunk length (1024)
            buf[3] = (byte) 0;
            buf[2] = (byte) 0;
            // Byte 1 set to 4 with the others zero encodes 1024 as 0x00000400 little-endian.
            buf[1] = (byte) 4;
            buf[0] = (byte) 0;

            for (int j = 0; j < 1024; j++)
            {
                buf[(j + extra_bytes)] = image[(j + index)];
            }

            index += 1024;

            m_curCamera.sendIOCtrl_outer(87, buf, buf.length);
        }

        byte[] buf = new byte[1024 + extra_bytes];
        Arrays.fill(buf, (byte) 0);
        // The remainder length is written the same way: 452 is 0x1C4, so byte 0 is 0xC4 and byte 1
        // is 0x01. The last packet is still 1028 bytes, zero-padded past the data.
        buf[3] = (byte) ((remain & 0xFF000000) >>> 24);
        buf[2] = (byte) ((remain & 0x00FF0000) >> 16);
        buf[1] = (byte) ((remain & 0x0000FF00) >> 8);
        buf[0] = (byte) (remain & 0x000000FF);

        for (int i = 0; i < remain; i++)
        {
            buf[(i + extra_bytes)] = image[(i + index)];
        }
        m_curCamera.sendIOCtrl_outer(87, buf, buf.length);
        System.gc();
    }

    public void Send_Firmware_Finish(int checksum, String fileName)
    {
        byte[] buf = new byte[40];
        Arrays.fill(buf, (byte) 0);
        // The checksum goes little-endian into bytes 0 to 3, like the chunk lengths.
        buf[3] = (byte) ((checksum & 0xFF000000) >>> 24);
        buf[2] = (byte) ((checksum & 0x00FF0000) >> 16);
        buf[1] = (byte) ((checksum & 0x0000FF00) >> 8);
        buf[0] = (byte) (checksum & 0x000000FF);

        char[] fileName_Char = new char[fileName.length()];

        // Each char is cut to its low byte and written from byte 4 onward. A name longer than 32
        // chars reaches byte 36, which is then set to 2, and a name of more than 36 chars throws.
        for (int i = 0; i < fileName.length(); i++)
        {
            fileName_Char[i] = fileName.charAt(i);
            buf[(i + 4)] = (byte) fileName_Char[i];
        }

        buf[36] = (byte) 2;
        m_curCamera.sendIOCtrl_outer(85, buf, buf.length);
    }

    public void cancelAutoLogin(Context context, String mDID)
    {
        Log.d(TAG, "cancelAutoLogin: ");
        AutoLoginPreferenceHelper.cancelAutoLogin(context, mDID);
    }

    public boolean getFlagAutoLoginStatus(Context context, String mDID)
    {
        return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, mDID);
    }

    public int updateTimeSchedule(Ex_schedule onSchedule, Ex_schedule offSchedule, Ex_IOCTRL_LIGHTING lighting)
    {
        // Returns -1 without sending when no lighting object is given. Otherwise auto mode is set
        // to 0 before the schedules are stored, and the send result is returned.
        if (lighting == null)
            return -1;
        lighting.setAutoMode(0);  
        lighting.setScheduleOn(onSchedule);
        lighting.setScheduleOff(offSchedule);
        return m_curCamera.sendIOCtrl_LightingControl(lighting.getBytes());
    }

    public void setArmSettingData(byte[] data)
    {
        mEx_IOCTRL_ArmSetting.setData(data);
    }

    public void changeSirenSetting(int sirenDuring, int sirenVolume){
        mEx_IOCTRL_ArmSetting.setSirenSetting(sirenDuring,sirenVolume);
    }

    public void getArmSettingStatus()
    {
        mEx_IOCTRL_ArmSetting.getArmSettingStatus();
    }

    public int getSirenDuringPosition()
    {
        Log.d(TAG, "getSirenDuringPosition:");
        return mEx_IOCTRL_ArmSetting.getSirenDuringPosition();
    }

    public int getSirenVolumePosition()
    {
        Log.d(TAG, "getSirenVolumePosition:");
        return mEx_IOCTRL_ArmSetting.getSirenVolumePosition();
    }

}
