/*
 * Connects a UI to a device's schedule list over P2PDev IO-control messages. It sends read,
 * create, update and delete requests, then applies the matching responses in onRecvIOCtrlData. It
 * keeps two index-aligned lists, the schedule records and a per-record delete flag. The
 * constructor registers this object for incoming messages and stopScheduleHelper unregisters it. A
 * read must complete before the position-based getters and setters have entries to use. The
 * Context is told to dismiss its wait dialog or handle a disconnect only if it implements
 * OnScheduleHelperListener.
 */
package com.lorsatec.sdk.p2p.device.extend.schedule;

import android.content.Context;

import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.ArrayList;

public class ScheduleHelper implements IRecvIOCtrlListener
{
	
	public static interface OnScheduleHelperListener
	{
		public void OnScheduleHelper_DismissWaitDialogListener();
		public void OnScheduleHelper_DisconnectListener();
	}
	
	private P2PDev m_curCamera = null;
	private Ex_IOCTRL_Schedule mSchedule = null;
	
	/**
	 * Always the same length as mDeleteScheduleList, so one position indexes both.
	 */
	private ArrayList<Ex_IOCTRL_Schedule> mEx_IOCTRL_ScheduleList = new ArrayList<Ex_IOCTRL_Schedule>();
	private ArrayList<Boolean> mDeleteScheduleList = new ArrayList<Boolean>();
	
	private int totalScheduleCount = 0;
	/**
	 * Last request buffer sent; CREATE_RESP copies the new record from it, so another request sent
	 * before that response arrives changes what gets stored.
	 */
	private volatile byte bytData[];
	private Context mContext = null;
	/**
	 * Delete responses still expected; the flagged entries are removed only when it drops to zero.
	 */
	private int mDeleteCount = 0;
	
	public ScheduleHelper(Context context, P2PDev camera)
	{
		mContext = context;
		this.m_curCamera = camera;
		// Stays registered until stopScheduleHelper is called.
		this.m_curCamera.regRecvIOCtrlListener(this);
		mSchedule = new Ex_IOCTRL_Schedule();
		mEx_IOCTRL_ScheduleList.clear();
		mDeleteScheduleList.clear();
	}
	
	public void stopScheduleHelper(){
		unregRecvIOCtrlListener();
		mEx_IOCTRL_ScheduleList.clear();
		mDeleteScheduleList.clear();
	}
	
	private void regRecvIOCtrlListener(){
		m_curCamera.regRecvIOCtrlListener(this);
	}
	
	private void unregRecvIOCtrlListener(){
		m_curCamera.unregRecvIOCtrlListener(this);
	}
	
	public void readAllSchedulesStatus(){
		bytData = mSchedule.getAllScheduleStatus();
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.READ_REQ, bytData, bytData.length);
	}
	
	/**
	 * The id is sent as 0; the real id is taken from the first 4 bytes of CREATE_RESP.
	 */
	public void createSchedule(int hour, int min, String content, int wday, int enable, int position){
		short command = transPositionToCommand(position);
		int index = 0;
		bytData = mSchedule.setNewScheduleParameters(index, command, (byte)hour, (byte)min, content.getBytes(), (byte)wday, (byte)enable);
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.CREATE_REQ, bytData, bytData.length);
	}
	
	public void updateSchedule(int position, int hour, int min, String content, int wday, boolean enable, int actionPos){
		short command = transPositionToCommand(actionPos);
		bytData = mEx_IOCTRL_ScheduleList.get(position).setNewScheduleParameters(mEx_IOCTRL_ScheduleList.get(position).getId(), command, (byte)hour, (byte)min, content.getBytes(), (byte)wday, (byte)(enable ? 1 : 0));
		m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.UPDATE_REQ, bytData, bytData.length);
		// The local record is refreshed from the sent bytes right away, because UPDATE_RESP is not
		// processed.
		mEx_IOCTRL_ScheduleList.get(position).setCurrentScheduleParameters(bytData, 0);
	}
	
	/**
	 * All flagged items are counted before any request goes out, so a response can't bring the
	 * counter to zero too early; with none flagged nothing is sent.
	 */
	public void deleteSchedule(){
		mDeleteCount = 0;
		for (int idx = 0; idx < mDeleteScheduleList.size(); idx++) {
			if (mDeleteScheduleList.get(idx)) {
				mDeleteCount++;
			}
		}
		for (int i = 0; i < mDeleteScheduleList.size(); i++) {
			if(mDeleteScheduleList.get(i)){
				byte[] deleteData = mEx_IOCTRL_ScheduleList.get(i).deleteSchedule(mEx_IOCTRL_ScheduleList.get(i).getId());
				m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_Schedule.DELETE_REQ, deleteData, deleteData.length);
			}
		}
	}

	@Override
	public void onRecvIOCtrlData(int type, Object device, byte[] data) {
		if(type == Ex_IOCTRL_Schedule.READ_RESP){
			if (data == null || data.length < Ex_IOCTRL_Schedule.SCHEDULE_CRUD_LENGTH) {
				totalScheduleCount = 0;
			} else {
				// Caps the count at the records actually present, e.g. 8 + 2*52 = 112 bytes gives
				// 2 even if the header says 5.
				int available = (data.length - Ex_IOCTRL_Schedule.SCHEDULE_CRUD_LENGTH) / Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH;
				// The header count is a signed byte, so a negative value is clamped to 0.
				totalScheduleCount = Math.max(0, Math.min(mSchedule.getScheduleCount(data), available));
			}
			mEx_IOCTRL_ScheduleList.clear();
			mDeleteScheduleList.clear();
			createIOCTRLforMultiSchedule();
			createDeleteScheduleList();
			setMultiScheduleStatus(data);
			
			if(mContext instanceof OnScheduleHelperListener)
				((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
		}
		else if(type == Ex_IOCTRL_Schedule.CREATE_RESP){
			// Needs the last buffer to be a full 52-byte record, which only createSchedule builds,
			// plus at least 4 bytes of id in the response.
			if(bytData.length >= Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH && data != null && data.length >= 4){
				mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
				mEx_IOCTRL_ScheduleList.get(getScheduleItemSize()-1).setCurrentScheduleParameters(bytData, 0);
				mEx_IOCTRL_ScheduleList.get(getScheduleItemSize()-1).setId(data);
				
				mDeleteScheduleList.add(false);
			}
			
			if(mContext instanceof OnScheduleHelperListener)
				((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
		}
		else if(type == Ex_IOCTRL_Schedule.UPDATE_RESP){

		}
		else if (type == Ex_IOCTRL_Schedule.DELETE_RESP) {
			mDeleteCount--;
			if (mDeleteCount == 0) {
				// Walks backwards so removing an entry doesn't shift the indices still to be
				// checked.
				for(int i = mDeleteScheduleList.size()-1; i >=0; i--){
					if(mDeleteScheduleList.get(i)){
						mEx_IOCTRL_ScheduleList.remove(i);
						mDeleteScheduleList.remove(i);
					}
				}
			
				if(mContext instanceof OnScheduleHelperListener)
					((OnScheduleHelperListener)mContext).OnScheduleHelper_DismissWaitDialogListener();
			}
		}
		else if(type == 5006){ // P2P disconnect message
			if(mContext instanceof OnScheduleHelperListener)
				((OnScheduleHelperListener) mContext).OnScheduleHelper_DisconnectListener();
		}
	}
	
	private void createIOCTRLforMultiSchedule(){
		for(int i = 0; i < totalScheduleCount; i++){
			mEx_IOCTRL_ScheduleList.add(new Ex_IOCTRL_Schedule());
		}
	}
	
	private void createDeleteScheduleList(){
		for(int i = 0; i < totalScheduleCount; i++){
			mDeleteScheduleList.add(false);
		}
	}
	
	/**
	 * Record i starts at 8 + 52*i, e.g. the third one at byte 112.
	 */
	private void setMultiScheduleStatus(byte[] data){
		int index_of_schedule = Ex_IOCTRL_Schedule.SCHEDULE_CRUD_LENGTH;
		for(int i = 0; i < totalScheduleCount; i++){
			mEx_IOCTRL_ScheduleList.get(i).setCurrentScheduleParameters(data, index_of_schedule);
			index_of_schedule += Ex_IOCTRL_Schedule.SCHEDULE_V2_LENGTH;
		}
	}
	
	//////////////////////////////////////////getter and setter//////////////////////////////////////////////
	public int getHour(int position){
		return mEx_IOCTRL_ScheduleList.get(position).getHour();
	}
	
	public int getMin(int position){
		return mEx_IOCTRL_ScheduleList.get(position).getMin();
	}
	
	public int getWday(int position){
		return mEx_IOCTRL_ScheduleList.get(position).getWday();
	}
	
	public String getContent(int position){
		// Strips the NUL padding left in the fixed 32-byte content.
		return mEx_IOCTRL_ScheduleList.get(position).getContent().replace("\0", "");
	}
	
	public int getActionPos(int position){
		return transCommandToPosition(mEx_IOCTRL_ScheduleList.get(position).getCommand());
	}
	
	public boolean getEnable(int position){
		// Only the value 1 counts as enabled.
		return (mEx_IOCTRL_ScheduleList.get(position).getEnable() == 1 ? true : false);
	}
	
	public int getScheduleItemSize(){
		return mEx_IOCTRL_ScheduleList.size();
	}
	
	public boolean isAnyDeletedSchedule(){
		return mDeleteScheduleList.contains(true);
	}
	
	public ArrayList getMultiScheduleList(){
		return mEx_IOCTRL_ScheduleList;
	}
	//Setter
	public void setHour(int position, int hour){
		mEx_IOCTRL_ScheduleList.get(position).setHour((byte) hour);
	}
	
	public void setMin(int position, int min){
		mEx_IOCTRL_ScheduleList.get(position).setMin((byte) min);
	}
	
	public void setContent(int position, String content){
		mEx_IOCTRL_ScheduleList.get(position).setContent(content);
	}
	
	public void setWday(int position, int wday){
		mEx_IOCTRL_ScheduleList.get(position).setWday((byte) wday);
	}
	
	public void setActionCommand(int position, int ActionPos){
		short command = transPositionToCommand(ActionPos);
		mEx_IOCTRL_ScheduleList.get(position).setCommand(command);
	}
	
	public void setEnable(int position, boolean enable){
		mEx_IOCTRL_ScheduleList.get(position).setEnable((byte) (enable ? 1 : 0));
		
		// Unlike the other setters, this sends an update to the device at once, built from the
		// record's stored fields.
		updateSchedule(position, getHour(position), getMin(position), getContent(position), getWday(position), getEnable(position), getActionPos(position));
	}
	
	public void setDeleteScheduleList(int position, boolean isSelected){
		mDeleteScheduleList.set(position, isSelected);
	}
	
	//////////////////////////////////////////private functions//////////////////////////////////////////////
	private int transCommandToPosition(int command){
		
		// SC_ARM and any unknown command both become position 0, and position 0 maps back to
		// SC_ARM.
		int result = 0;
		switch (command) {
		case Ex_IOCTRL_Schedule.SC_DISARM:
			result = 1;
			break;
		case Ex_IOCTRL_Schedule.SC_PushEnable:
			result = 2;
			break;
		case Ex_IOCTRL_Schedule.SC_PushDisable:
			result = 3;
			break;
		case Ex_IOCTRL_Schedule.SC_Reboot:
			result = 4;
			break;

		default:
			break;
		}
		return result;
	}
	
	private short transPositionToCommand(int position){
		// An unknown position yields 0, which equals SC_None.
		int result = 0;
		switch (position) {
			case 0:
				result = Ex_IOCTRL_Schedule.SC_ARM;
				break;
			case 1:
				result = Ex_IOCTRL_Schedule.SC_DISARM;
				break;
			case 2:
				result = Ex_IOCTRL_Schedule.SC_PushEnable;
				break;
			case 3:
				result = Ex_IOCTRL_Schedule.SC_PushDisable;
				break;
			case 4:
				result = Ex_IOCTRL_Schedule.SC_Reboot;
				break;
	
			default:
				break;
		}
		return (short) result;
	}
}
