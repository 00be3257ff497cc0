package com.lorsatec.sdk.p2p.device.extend.schedule;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

/**
 * One schedule entry plus the CRUD payload encoders. The record is 52 bytes: 0-3 id, 4-5 command,
 * 6 hour, 7 min, 8 wday, 9 enable, 10-19 reserved, 20-51 content.
 */
public class Ex_IOCTRL_Schedule {
	
	protected static final int SC_None				= 0;
	protected static final int SC_Reboot			= 1;
	protected static final int SC_DISARM			= 2;
	protected static final int SC_ARM				= 3;
	protected static final int SC_PushDisable		= 4;
	protected static final int SC_PushEnable		= 5;
	protected static final int SC_LightingSetBrightness	= 0x300;
	
	/**
	 * Requests are 8 bytes. A READ_RESP starts with an 8-byte header that has the count at offset
	 * 4.
	 */
	public static final int SCHEDULE_CRUD_LENGTH = 8;

	public static final int CREATE_REQ				= 0x0204;
	public static final int CREATE_RESP				= 0x0205;
	public static final int READ_REQ				= 0x0206;
	public static final int READ_RESP				= 0x0207;
	public static final int UPDATE_REQ				= 0x0208;
	public static final int UPDATE_RESP				= 0x0209;
	public static final int DELETE_REQ				= 0x020A;
	public static final int DELETE_RESP				= 0x020B;

	protected final int SCHEDULE_CONTENT = 32;
	/**
	 * 4 + 2 + 1 + 1 + 1 + 1 + 10 reserved + 32 content = 52.
	 */
	public static final int SCHEDULE_V2_LENGTH = 48 + 4;
	private int id;
	private byte count = 0x00;
	private byte error = 0x00;
	private short command = 0;
	private byte hour = 0x00;
	private byte min = 0x00;
	private byte[] content = new byte[SCHEDULE_CONTENT];
	private byte wday = 0x00;
	private byte enable = 0x00;

	public Ex_IOCTRL_Schedule() {
	}

	///////////////////////////////////create, read and update parameters/////////////////////////
	/**
	 * 取得讀取所有Schedule的請求資料<br/>
	 * @return bytData 
	 */
	protected byte[] getAllScheduleStatus() {
		byte[] bytData = new byte[SCHEDULE_CRUD_LENGTH];
		Arrays.fill(bytData, (byte) 0);
		return bytData;
	}
		
	/**
	 * 取得Schedule目前資料數量<br/>
	 * @param incomingByte
	 * @return int
	 */
	protected int getScheduleCount(byte[] incomingByte){
		// The count is a signed byte, so values above 127 come back negative. The caller clamps
		// it.
		return incomingByte[4];
	}
	
	/**
	 * 刪除Schedule<br/>
	 * @param indexOfScheduleItem
	 * @return bytData
	 */
	protected byte[] deleteSchedule(int indexOfScheduleItem) {
		byte[] bytData = new byte[SCHEDULE_CRUD_LENGTH];
		Arrays.fill(bytData, (byte) 0);
		// Id little-endian in bytes 0-3, the rest zero.
		System.arraycopy(Packet.intToByteArray_Little(indexOfScheduleItem), 0, bytData, 0, 4);
		return bytData;
	}	
	
	/**
	 * 設定目前Schedule中某個Item的所有資料<br/>
	 * 包括：敘述、時間、目前設定到第幾筆<br/>
	 * @param incomingByte
	 * @param index
	 */
	protected void setCurrentScheduleParameters(byte[] incomingByte, int index){
		
	    // incomingByte must hold index + 52 bytes, or the content copy throws.
	    int step = 0;
	    
		id			= Packet.byteArrayToInt_Little(incomingByte, index+step);
		step += 4;
	    command		= Packet.byteArrayToShort_Little(incomingByte, index+step);
	    step += 2;
		hour		= incomingByte[index+step];
		step += 1;
		min			= incomingByte[index+step];
		step += 1;
		wday		= incomingByte[index+step];
		step += 1;
		enable		= incomingByte[index+step];
		step += 1;
		
		// reserved bytes before content
		step += 10;
		
		System.arraycopy(incomingByte, step+index, content, 0, SCHEDULE_CONTENT);
	}
	
	/**
	 * 設定新的Schedule所有資訊<br/>
	 * 包含：敘述、時間、目前設定到第幾筆<br/>
	 * @param id
	 * @param command
	 * @param hour
	 * @param min
	 * @param content
	 * @param wday
	 * @param enable
	 * @return bData
	 */
	protected byte[] setNewScheduleParameters(int id, short command, byte hour, byte min, byte[] content, byte wday, byte enable) {
		int step = 0;
		byte[] bData = new byte[SCHEDULE_V2_LENGTH];
		Arrays.fill(bData, (byte) 0);
		
		System.arraycopy(Packet.intToByteArray_Little(id), 0, bData, step, 4);
		step += 4;
		System.arraycopy(Packet.shortToByteArray_Little(command), 0, bData, step, 2);
		step += 2;
		bData[step] = hour;
		step += 1;
		bData[step] = min;
		step += 1;
		bData[step] = wday;
		step += 1;
		bData[step] = enable;
		step += 1;
		
		// reserved bytes before content
		Arrays.fill(bData, step, step + 10, (byte) 0x0);
		step += 10;
		
		// Content longer than 32 bytes is cut to 32. Shorter content stays zero-padded.
		System.arraycopy(content, 0, bData, step, Math.min(content.length, SCHEDULE_CONTENT));
		return bData;
	}
	
	//////////////////////////////////getter & setter//////////////////////////////////
	// Getter
	/**
	 * 取得目前Schedule Index
	 * @return id
	 */
	protected int getId() {
		return id;
	}
	
	/**
	 * 取得目前Schedule目前的時
	 * @return hour
	 */
	protected int getHour() {
		// hour, min, wday and enable are signed bytes, so values above 127 come back negative.
		return hour;
	}
	
	/**
	 * 取得目前Schedule目前的分
	 * @return min
	 */
	protected int getMin() {
		return min;
	}
	
	/**
	 * 取得目前Schedule目前的字串內容
	 * @return String
	 */
	protected String getContent() {
		// Decodes the whole buffer with the default charset, zero padding included.
		return new String(content);
	}
	
	/**
	 * 取得目前Schedule目前的星期
	 * @return wday
	 */
	protected int getWday() {
		return wday;
	}
	
	/**
	 * @return command
	 */
	protected int getCommand() {
		return command;
	}
	
	/**
	 * @return enable
	 */
	protected int getEnable() {
		return enable;
	}
	
	//Setter
	/**
	 * 設定目前Schedule的Index
	 * @param byteId
	 */
	protected void setId(byte[] byteId){
		byte[] bIndex = new byte[4];
		System.arraycopy(byteId, 0, bIndex, 0, bIndex.length);
		// Reads the first 4 bytes of byteId as a little-endian int. byteId needs at least 4 bytes.
		this.id = Packet.byteArrayToInt_Little(bIndex);
	}
		
	/**
	 * 設定目前Schedule的時
	 * @param hour
	 */
	protected void setHour(byte hour) {
		this.hour = hour;
	}
	
	/**
	 * 設定目前Schedule的分
	 * @param min
	 */
	protected void setMin(byte min) {
		this.min = min;
	}
	
	/**
	 * 設定目前Schedule的字串內容
	 * @param content
	 */
	protected void setContent(String content) {
		// Kept in the 32-byte buffer, cut or zero-padded.
		this.content = Arrays.copyOf(content.getBytes(), SCHEDULE_CONTENT);
	}
	
	/**
	 * 設定目前Schedule的星期
	 * @param wday
	 */
	protected void setWday(byte wday) {
		this.wday = wday;
	}
	
	/**
	 * 設定Schedule後，所要做的動作
	 * @param command
	 */
	protected void setCommand(short command) {
		this.command = command;
	}
	
	/**
	 * 設定Schedule的做的動作啟動與否
	 * @param enable
	 */
	protected void setEnable(byte enable) {
		this.enable = enable;
	}

}
