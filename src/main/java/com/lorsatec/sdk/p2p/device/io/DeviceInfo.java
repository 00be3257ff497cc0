/*
 * Collects device details from one of three response types, with one constructor for each. Every
 * constructor first sets deviceModel and lowerMac to "" and batteryMode to 1, then copies the
 * fields that its response carries. Fields a response lacks keep those defaults or zero: built
 * from on/off values, the model stays "" and total capacity stays 0. appendDeviceInfo can later
 * add model and total capacity to any instance.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOnOffValue;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorCamDeviceInfoResp;

public final class DeviceInfo {
    private boolean emailAlert;
    private boolean notifyEnable;
    private boolean sdCardOverwrite;
    private boolean wifiEnable;

    private String deviceModel;
    private long totalSDCardCapacity;
    private int batteryMode;
    private int frameHeight;
    private int frameWidth;
    private int frameRate;
    private int fwVersionInt;
    private int mcuVersionInt;
    private String lowerMac;
    private long freeSDCardCapacity;

    public DeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo) {
        deviceModel = "";
        batteryMode = 0x01;
        lowerMac = "";
        appendDeviceInfo(gmDeviceInfo);
    }

    /**
     * Overwrites only model and total capacity. The switch flags and the sensor fields keep their
     * earlier values, so calling this merges a device-info response into an instance built from
     * other data.
     */
    public void appendDeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo) {
        deviceModel = gmDeviceInfo.getModel();
        totalSDCardCapacity = gmDeviceInfo.getTotal();
    }

    public DeviceInfo(Ex_IOCTRLOnOffValue gmOnOffValue) {
        deviceModel = "";
        batteryMode = 0x01;
        lowerMac = "";
        emailAlert = gmOnOffValue.isEmailAlert();
        notifyEnable = gmOnOffValue.isEventNotify();
        sdCardOverwrite = gmOnOffValue.isAutoDelRec();
        wifiEnable = gmOnOffValue.isWiFiCtrl();
    }

    /**
     * Only this response supplies frame size, rate, versions, MAC and free space. The defaults set
     * above are then overwritten by its values.
     */
    public DeviceInfo(Ex_IOCTRLSensorCamDeviceInfoResp ovDeviceInfo) {
        deviceModel = "";
        batteryMode = 0x01;
        lowerMac = "";
        deviceModel = ovDeviceInfo.getDeviceType();
        totalSDCardCapacity = ovDeviceInfo.getTotal();
        batteryMode = ovDeviceInfo.getBatteryMode();
        frameHeight = ovDeviceInfo.getHeight();
        frameWidth = ovDeviceInfo.getWidth();
        frameRate = ovDeviceInfo.getFramerate();
        fwVersionInt = ovDeviceInfo.getFWVersionInt();
        mcuVersionInt = ovDeviceInfo.getMcuVersionInt();
        lowerMac = ovDeviceInfo.getLowerMac();
        freeSDCardCapacity = ovDeviceInfo.getFree();
        notifyEnable = ovDeviceInfo.isNotifyEnable();
        sdCardOverwrite = ovDeviceInfo.isSdcardOverwrite();
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public long getTotalSDCardCapacity() {
        return totalSDCardCapacity;
    }

    public String getLowerMac() {
        return lowerMac;
    }
}
