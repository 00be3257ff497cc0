/*
 * Holds one extension sensor's record, builds the 32-byte buffer that adds or sets it on a device,
 * and reads a received 9-byte record back in through setData. The type constants drive the
 * capability checks and decide how the enable byte is written. For tag types the enable byte holds
 * a mode as well as on/off. getAddDevicesSetByte rewrites mEnable before packing it, so calling it
 * changes the object.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

public class SensorInfo {

   public static final byte TYPE_MAGNETIC       = (byte) 0x10;
   public static final byte TYPE_PIR            = (byte) 0x11;
   public static final byte TYPE_BUTTON         = (byte) 0x15;
   public static final byte TYPE_REMOTE         = (byte) 0x16;
   public static final byte TYPE_TAG            = (byte) 0x19;
   public static final byte TYPE_SMOKE_DETECTOR = (byte) 0x37;
   public static final byte TYPE_DOORCHIME      = (byte) 0x28;
   public static final byte TYPE_INDOOR_SIREN   = (byte) 0x25;
   public static final byte TYPE_POWER_SWITCH   = (byte) 0x26;
   

   public int mIndex;
   public byte mType;
   public byte mAlarm;
   public byte mEnable;
   public byte mNodeId;
   public  byte mMisc;
   public byte mPosition;
   /**
    * Fixed at 4 bytes, and the constructor, getAddDevicesSetByte and setData all copy exactly 4
    * bytes into or out of it.
    */
   public byte mSensorId[] = new byte[4];
   
  

   public String mSensorName;

   /**
    * default constructor
    */
   public SensorInfo() {
      reset();
   }

   public SensorInfo (int index, byte[] sensorId, byte enable, byte type, byte alarm, byte nodeId, byte misc, byte position, String sensorName) {
      // The caller's sensorId must have at least 4 bytes or arraycopy throws; its contents are
      // copied in, so later changes to that array don't reach this object.
      System.arraycopy(sensorId, 0, mSensorId, 0, mSensorId.length); //sensorId
      mIndex = index;
      mEnable = enable;
      mType = type;
      mAlarm = alarm;
      mNodeId = nodeId;
      mMisc = misc;
      mPosition = position;
      mSensorName = sensorName;
}

   private void reset () {
      Arrays.fill(mSensorId, (byte) 0);
      mEnable = 0;
      mType = 0;
      mAlarm = 0;
      mNodeId = 0;
      mMisc = 0;
      mPosition = 0;
      // The empty name rather than null lets getAddDevicesSetByte call length() and getBytes()
      // without a null check.
      mSensorName = "";
   }
   
   public boolean isEnable() {
       return mEnable != 0x0;
   }
   
   public boolean  isSensorType() {
      return mType == TYPE_MAGNETIC || mType == TYPE_PIR || mType == TYPE_REMOTE || mType == TYPE_SMOKE_DETECTOR;
   }
   
   public boolean isSmartvestModeSupported() {
	   return mType == SensorInfo.TYPE_TAG;
   }
   
   /**
    * True only for a tag whose enable byte is 0x11 (17, written by getAddDevicesSetByte in tag
    * mode); enable 1, 0 or any other value gives false.
    */
   public boolean isSmartvestModeEnable() {
	   boolean bEnable = false;
	   if (mType == SensorInfo.TYPE_TAG) {
		   if (mEnable == 0x11) {	// default device type = 1, 選成外套警報模式時，會變成17(0x11)
			   bEnable = true;
		   }
		   else if (mEnable == 1) {
			   bEnable = false;
		   }
	   }
	   return bEnable;
   }
   
   public boolean isPowerSwitchLinkSupported() {
	   return mType == SensorInfo.TYPE_POWER_SWITCH;
   }
   
   public boolean  isPTLocateSupported() {
	   return mType == TYPE_MAGNETIC || mType == TYPE_PIR || mType == TYPE_SMOKE_DETECTOR;
   }
   
public boolean  isAdjustVolumeSupported() {
	   return false;
   }
   
public boolean  isMuteSoundSupported() {
	   return false;
   }
  
public boolean  isSensorPowerControllerSupported() {
	   return false;
   }
   
   public boolean  isSirenTriggerSupported() {
	   return false;
   }
   
public boolean  isPowerSwitchTriggerSupported() {
	   return false;
   }
   
   public int getindex() {
      return mPosition;
   }

   public void enablePosition (boolean enable) {
      mEnable = (byte) ((enable == true) ? 1 : 0);
   }

   /**
    * Layout: bytes 0-3 mIndex little-endian, 4-7 sensor id, 8 enable, 9 type, 10 alarm, 11 node
    * id, 12 misc, 13 position, 14-31 name, with unused bytes left zero.
    */
   public byte[] getAddDevicesSetByte(boolean bEnablePosition, boolean isTagMode) {
      byte[] setByte = new byte[32];
      Arrays.fill(setByte, (byte) 0);
      
      // A tag gets enable 17 in tag mode, 1 otherwise, and 0 when disabled; every other type gets
      // just 1 or 0.
      if (mType == SensorInfo.TYPE_TAG) {
         if (bEnablePosition) {
        	 if (isTagMode) {
        		 mEnable = (byte)17;	// 智能外套模式設定
        	 }
        	 else {
        		 mEnable = (byte)1;	// default device type = 1
        	 }
         }
         else {
        	 mEnable = 0;
         }
      }
      else {
             mEnable = (byte) ((bEnablePosition == true) ? 1 : 0);
      }
      
      System.arraycopy(Packet.intToByteArray_Little(mIndex), 0, setByte, 0, 4);
      System.arraycopy(mSensorId, 0, setByte, 4, mSensorId.length); //sensorId
      setByte[8] = mEnable; 
      setByte[9] = mType;
      setByte[10] = mAlarm;
      setByte[11] = mNodeId;
      setByte[12] = mMisc;
      setByte[13] = mPosition;
      // The limit counts chars and copies that many bytes of the default-charset encoding, so a
      // 25-char ASCII name keeps its first 18 bytes.
      int sensorNameLength = mSensorName.length() <= 18 ? mSensorName.length() : 18;
      System.arraycopy(mSensorName.getBytes(), 0, setByte, 14, sensorNameLength);

      DebugName.Debug(DebugName.SENSOR_INFO, "getAddDevicesSetByte", "SensorInfo\n Type = "+ Integer.toHexString(mType)+"\n Enable = "+Integer.toHexString(mEnable)+"\n Alarm = "+Integer.toHexString(mAlarm)+"\n NodeId = "+Integer.toHexString(mNodeId)+"\n Misc = "+Integer.toHexString(mMisc)+"\n Position = "+Integer.toHexString(mPosition));
      return setByte;
   }

   /**
    * Set data byte[] to sensorinfo data
    * @param data
    * @return the byte at offset 7
    */
   public byte setData(byte[] data) {
      /*
       * 00-03 sensorId
       * 04 nodeId
       * 05 type
       * 06 misc
       * 07 returned value
       * 08 enable
       */
      System.arraycopy(data, 0, mSensorId, 0, 4); //sensorId
      // data must hold at least 9 bytes (0-3 id, 4 node, 5 type, 6 misc, 8 enable); index, alarm,
      // position and name stay as they were.
      mNodeId   = (byte) (data[4] & 0xFF);
      mType     = (byte) (data[5] & 0xFF);
      mMisc     = (byte) (data[6] & 0xFF);
      mEnable   = (byte) (data[8] & 0xFF);
      
      DebugName.Debug(DebugName.SENSOR_INFO, "setData", "SensorInfo", "\n NodeId = "+Integer.toHexString(mNodeId)+"\n Type = "+Integer.toHexString(mType)+"\n Misc = "+Integer.toHexString(mMisc)+"\n Enable = "+Integer.toHexString(mEnable));
      // Byte 7 is handed back to the caller and not stored in this object.
      return (byte) (data[7] & 0xFF);
   }
   
   public byte[] getSensorId() {
      DebugName.Debug(DebugName.SENSOR_INFO, "getSensorId", "SensorInfo", "SensorId="+Arrays.toString(mSensorId));
	  return mSensorId;
   }
   
   public byte getNodeId() {
	   DebugName.Debug(DebugName.SENSOR_INFO, "getNodeId", "SensorInfo", "NodeId="+Integer.toHexString(mNodeId));
       return mNodeId;
   }
   
   public byte getSensorType() {
	   DebugName.Debug(DebugName.SENSOR_INFO, "getSensorType", "SensorInfo", "Type="+Integer.toHexString(mType));
       return mType;
   }
}
