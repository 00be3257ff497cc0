/*
 * Calls IUpdate.onTimerUpdate over and over by posting itself to a Handler and posting again after
 * each callback. startTimer runs the first tick at once, and stopTimer removes the pending post.
 * HandlerRefresh uses the no-argument Handler constructor, so it binds to the Looper of the thread
 * that builds this object, and that thread must have one.
 */
package com.lorsatec.sdk.general;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

/**
 * 定时器，默认时间间隔是1秒
 * 
 *
 */

public class TimerRefresh implements Runnable
{
	public static final int TIMESPAN1 = 1000;
	
	IUpdate updateMethod;
	
	HandlerRefresh handler = new HandlerRefresh();
	
	int mTimeSpan = TIMESPAN1;           //时间跨度
	
	boolean bStarted = false;		//是否已启动
	
	public TimerRefresh (IUpdate updateMethod)
	{
		this.updateMethod = updateMethod;
	}
	
	@Override
	public void run()
	{
		updateMethod.onTimerUpdate();
		
		// The delay starts after the callback ends, so each period is mTimeSpan plus the
		// callback's own time.
		handler.postDelayed(this, mTimeSpan);
	}
	
	
	/**
	 *  开始计时
	 * @param timespan
	 */
	public void startTimer(int timespan)
	{
		// A second start while running is ignored, even with a new timespan, so stop first to
		// change the rate.
		if (!bStarted)
		{
			bStarted = true;
			
			// Only negative values fall back to 1000 ms. Zero is accepted and reposts with no
			// delay.
			if (timespan < 0)
				mTimeSpan = TIMESPAN1;			//无效时间
			else
				mTimeSpan = timespan;			//设置时间跨度（单位毫秒）
			
			handler.post(this);
		}
	}
	
	public void stopTimer()
	{
		// 终止计时
		handler.removeCallbacks(this);
		bStarted = false;
	}
	
	static class HandlerRefresh extends Handler
	{}
	
	/**
	 * Timer 定时刷新更新
	 *
	 */
	public static interface IUpdate
	{
		void onTimerUpdate();
	}
	
	// 输出当前时间
	public void printDateInfo()
	{
		Calendar calendar = Calendar.getInstance();
		
		// Calendar.MONTH starts at zero, hence the +1. No field is zero-padded, so 09:05 prints as
		// 9:5.
		String strTime = calendar.get(Calendar.YEAR) + "-"	//日期:年
				+ (calendar.get(Calendar.MONTH) + 1) + "-"		//日期:月
				+ calendar.get(Calendar.DAY_OF_MONTH) + " "		//日期:天
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"		//时间:时
				+ calendar.get(Calendar.MINUTE) + ":"			//时间:分
				+ calendar.get(Calendar.SECOND) + "."			//时间:秒
				+ calendar.get(Calendar.MILLISECOND); 			//时间:毫秒
		Log.i("ju", strTime);
	}
}
