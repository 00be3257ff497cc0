/*
 * Download worker that drains the device's file FIFO into a temporary file and, once the transfer
 * ends, renames it to the final video name or deletes it. run builds both names from the playback
 * time, pre-sizes the temporary file, then writes each FIFO chunk while the device stays connected
 * and either the download flag is set or chunks remain. For mp4 files it reports progress through
 * updateRecvIOCtrl and calls manuel_stopDownload(false) once the byte count reaches the expected
 * size. stopThread clears the flag, so the loop finishes draining, and waits for run to end.
 */
package com.lorsatec.sdk.p2p.device;

import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ThreadDownload extends Thread {
	private static final String[] OV_PREFIX_LIST = { "CO", "DO" };
	private String TAG = ThreadDownload.class.getSimpleName();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	// Set from the start, so a stop before run() gets to its loop is not lost.
	private volatile boolean bDownloading = true;
	/**
	 * Expected file size in bytes; 0 means unknown, which skips pre-sizing, progress reports and
	 * the size check.
	 */
	long TOTAL_SIZE = 0 ;
	long videoCacheSize = 0;
	String utcName= "";
	String videoTemp = "";
	String videoName = "";
	String dev_id1 = "" ;
	/**
	 * Playback time in milliseconds; it names the file, and while it is 0 no chunk is taken from
	 * the FIFO.
	 */
	long m_playbackUTCTime = 0;
	private ModelHelperSDK mModelHelperSDK =  new ModelHelperSDK();

	private CountDownTimer mCountDownTimer;//下载用的计时器

	private P2PDev mCurrentDevice;
	
	public ThreadDownload(P2PDev device , String devId , ModelHelperSDK helperSDK, long utcTime , int nFileSize ) 
	{
		Log.d(TAG, "ThreadDownload:\n" +
				"  mCurrentDevice = "+device.hashCode()+"\n"+
				"  dev_id1 = "+devId+"\n"+
				"  m_playbackUTCTime = "+utcTime+"\n"+
				"  fileSize = "+nFileSize);
		mCurrentDevice = device;
		dev_id1 = devId;
		mModelHelperSDK = helperSDK;
		m_playbackUTCTime = utcTime ;
		TOTAL_SIZE = nFileSize;
	}

	@Override
	public void run() 
	{
		// Gives "video_" plus 14 digits of local time, with ".tmp" for the temporary name and the
		// model's extension for the final one.
		utcName = parseVideoName(m_playbackUTCTime);
		videoTemp = utcName + ".tmp";
		videoName = utcName + getVideoSubName();
		
		Log.i(TAG, this+", "+utcName+" size:"+TOTAL_SIZE+" waiting 0.5s");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		File filePlay =null;
        RandomAccessFile playRAF=null;
        try {
        	// An older file with the final name is removed first, so the rename at the end does
        	// not meet it.
        	File videoFile = new File(getStoragePath() + videoName);//Delete the exist file
        	if ( videoFile.exists() ){
        		videoFile.delete();
        	}
        	
        	filePlay = new File(getStoragePath() + videoTemp);//file name
            if ( filePlay.exists() ){
            	filePlay.delete();
            } else {
            	// mkdirs builds the whole directory chain, which the single mkdir in
            	// getStoragePath may not have done.
            	filePlay.getParentFile().mkdirs();
            	filePlay.createNewFile();
            }
            

            // "rws" creates the file again if it was just deleted and writes content and metadata
            // to storage on every write.
            playRAF = new RandomAccessFile(filePlay, "rws");
            if ( TOTAL_SIZE>0)
            	playRAF.setLength(TOTAL_SIZE);//extend to video size (don't need fill out)
            playRAF.seek(0);
            
            Log.d(TAG, this+"**** START, ["+videoTemp+"] Created size="+TOTAL_SIZE+
            		" FIFO count="+mCurrentDevice.getFifoFile().getNum());
		} 
		catch (FileNotFoundException e) {
			Log.e(TAG,  this+", "+videoTemp+" FileNoteFound:"+e.toString());
		} catch (IOException e) {
			Log.e(TAG, this+", "+videoTemp+" IOException:"+e.toString());
		}
        
        // A disconnect ends the loop at once, even with chunks left; once bDownloading is false it
        // ends only when the FIFO is empty.
        while ( mCurrentDevice.isConnect() && (bDownloading || !mCurrentDevice.getFifoFile().isEmpty()) )
        {
			if ( mCurrentDevice.getFifoFile().getNum() > 0 && m_playbackUTCTime != 0 ) {
				byte[] byVideoBuffer = mCurrentDevice.getFifoFile().removeHead();
				try {
					playRAF.write(byVideoBuffer, 0, byVideoBuffer.length);
					videoCacheSize += byVideoBuffer.length;

					updateReceivedDataStateforMP4();//mp4的进度更新
					// Completion needs an exact match, so with TOTAL_SIZE 0 it is never reached;
					// the stop call runs on a new thread instead of inside this loop.
					if(videoCacheSize == TOTAL_SIZE){
						new Thread(new Runnable() {
							@Override
							public void run() {
									mCurrentDevice.manuel_stopDownload(false);
							}
						}).start();

					}
					Log.e(TAG, "run: videoCacheSize = "+videoCacheSize+"  TOTAL_SIZE = "+ TOTAL_SIZE+" complete ? "+(videoCacheSize == TOTAL_SIZE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try {
					// Polls every 50 ms while the FIFO is empty or the playback time is 0.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if ( playRAF != null )
				playRAF.close();
			Log.d(TAG, this+" Download complete FIFO receive "+mCurrentDevice.getFifoFile().getTotalReceiveByte()+
					" byte cache:"+videoCacheSize);
		} catch (IOException e) {
			Log.e(TAG, this+" close file "+videoTemp+" IOException:"+e.toString());
		}

		// 4: socket closed normally, 3: socket closed with error
		if ( mCurrentDevice.getAVChannelStatus() == 4
				|| ( getVideoSubName().equals(".mp4") && mCurrentDevice.getAVChannelStatus() == 3 ) 
		) {
			Log.d(TAG, this+"Check receive data, content size:"+TOTAL_SIZE+" total receive:" 
					+ mCurrentDevice.getFifoFile().getTotalReceiveByte() );
			// For mp4 with a known size the byte count decides, so 999 of 1000 bytes deletes the
			// temporary file; otherwise checkIfDownloadEnd decides.
			if ( getVideoSubName().equals(".mp4") && TOTAL_SIZE>0) {
				downloadVideoRenameOrDelete(videoCacheSize == TOTAL_SIZE);//依據有無全部接收完畢來決定是否要重新命名
				if ( mCurrentDevice.getAVChannelStatus() == 4 ) {
					// A zeroed 12-byte result whose first byte carries the outcome, sent only when
					// the channel closed normally.
					byte[] result = new byte[12];
					Arrays.fill(result, 0, result.length, (byte)0);
					// 20: download succeeded, 21: download failed
					result[0] = (byte) ((videoCacheSize == TOTAL_SIZE ) 
							? 20
							: 21);
					mCurrentDevice.updateRecvIOCtrl(8, result);
				}
			}
			else {
			    Log.d(TAG, "***run: checkIfDownloadEnd = "+mCurrentDevice.checkIfDownloadEnd());
				downloadVideoRenameOrDelete(mCurrentDevice.checkIfDownloadEnd());
			}
		}
		
		// For any other channel status the branch above is skipped and the temporary file stays on
		// storage.
		Log.d(TAG, this+" exit.");
	}


	/**
	 * Posted to the main looper, whose thread receives the timer callbacks; after 30 s the check
	 * runs on a new thread and only logs while bDownloading is still true.
	 */
	private void setDownloadTimeout(){
		// 30秒后若仍在下载则记录日志
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {

				mCountDownTimer = new CountDownTimer(1000*30, 1000*10) {
					@Override
					public void onTick(long l) {
					}
					@Override
					public void onFinish() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (isDownloading()){
									Log.d(TAG, "setDownloadTimeout :"+ThreadDownload.this.hashCode()+" prepare to stop download");
								}
							}
						}).start();
					}
				}.start();
			}
		});

	}


	private void updateReceivedDataStateforMP4(){
		Log.d(TAG, "updateReceivedDataStateforMP4: ");
		if ( getVideoSubName().equals(".mp4") && TOTAL_SIZE>0 ){
			Ex_IOCTRLPlayRecordResp mp4 = new Ex_IOCTRLPlayRecordResp
					((int)Math.floor(videoCacheSize*100/TOTAL_SIZE), (int)videoCacheSize);
			Log.d(TAG, "****received "+(int)Math.floor(videoCacheSize*100/TOTAL_SIZE)+"%");
			mCurrentDevice.updateRecvIOCtrl(8, mp4.getByte());
		}
	}
	
	/**
	 * 全部接收完毕则重新命名临时文件，否则删除临时文件
	 */
	private void downloadVideoRenameOrDelete(boolean isCompleteDownload)
	{
		Log.d(TAG, "downloadVideoRenameOrDelete: rename = "+isCompleteDownload);
		boolean deleted = false;
		if ( isCompleteDownload )
		{
			renameDownloadVideo(videoTemp, videoName);	
		}
		else
		{
			deleted = deleteDownloadVideo(videoTemp);
			Log.v(TAG, videoTemp+" Delete temporary file:"+deleted);
		}
	}
	
	public String getVideoTempName()
	{
		Log.d(TAG, "getVideoTempName: ");
		return videoTemp;
	}
	public String getVideoName()
	{
		Log.d(TAG, "getVideoName: ");
		return videoName;
	}
	
	/**
	 * Must not be called from this thread: join would then wait for itself and never return.
	 */
	public void stopThread() {
		Log.d(TAG, "stopThread: "+this+" @ "+dev_id1);
		bDownloading = false;
		try {
			if ( isAlive() ){
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
		}
	}
	public String toString() {
		return this.getClass().getSimpleName()+"@"+Integer.toHexString(this.hashCode());//"ThreadDownload@43a2eb78"
	}
	public String parseVideoName(long nUTC) 
	{
		Log.d(TAG, "parseVideoName: ");
		return ("video_"+dateToString(nUTC, null));
	}
	private String dateToString(long utcTime, TimeZone timezoneID) 
	{
		Log.d(TAG, "dateToString: ");
	  	Calendar calendar ;
	  	// Both branches use the default time zone, and so does the formatter, so the name is in
	  	// local time whatever timezoneID is.
	  	if(timezoneID == null){
			calendar = Calendar.getInstance();
		}else {
			calendar = Calendar.getInstance(TimeZone.getDefault());
		}
		calendar.setTimeInMillis(utcTime);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(calendar.getTime());
	}
	public String getVideoSubName()
	{
		Log.d(TAG, "getVideoSubName: ");
		// Ids starting with "CO" or "DO" give ".mp4"; others use the model helper's extension.
		if ( isOVSeries() )
			return ".mp4";
		return mModelHelperSDK.getVideoSubName();
	}
	private boolean isOVSeries()
	{
		Log.d(TAG, "isOVSeries: ");
		for (String ovPrefix : OV_PREFIX_LIST) {
			if ( dev_id1.startsWith(ovPrefix) ) {
				return true;
			}
		}				
		return false;
	}
	public String getStoragePath() 
	{
		Log.d(TAG, "getStoragePath: ");
		File file;
        String[] strings = dev_id1.split("-");
        // An id with exactly two hyphens, such as "AB-1234-XY", maps to record/HD-1234; any other
        // id uses record itself.
        if ( strings.length == 3 ){
			String local_id = "HD-"+strings[1];
            file = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/record"+"/"+local_id);
        } else {
        	file = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/record");
        }
        // Make sure the path exists
        boolean exists = file.exists();
        if ( !exists ) {
            try {
                // mkdir creates only the last directory, so the HD- folder is made only when
                // record already exists.
                exists = file.mkdir();
            }catch (SecurityException ignored) {}
        }
        return file.getAbsoluteFile().toString()+"/";
	}
	

    public boolean renameDownloadVideo(String oldFileName, String newFileName)
    {
		Log.d(TAG, "renameDownloadVideo: ");
		if ( oldFileName==null || newFileName==null 
    		|| oldFileName.equals("") || newFileName.equals("") ) {
    		return false;
    	}
        // Both names resolve against the storage path, which getStoragePath rebuilds on each call.
        boolean renamed = ((new File(getStoragePath(), oldFileName)).renameTo(new File(getStoragePath(), newFileName)));
        Log.v("P2PDev", "rename "+oldFileName+" to "+newFileName+" Ok?"+renamed);
        
		return renamed;
    }
    
    public boolean deleteDownloadVideo(String name)
    {
		Log.d(TAG, "deleteDownloadVideo: ");
		if ( name==null  || name.equals("")  ) return false;
    	File playFile = new File(getStoragePath(), name);
    	return playFile.delete();
    }

	public boolean isDownloading() {
		return bDownloading;
	}

}
