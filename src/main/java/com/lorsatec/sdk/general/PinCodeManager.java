/*
 * Keeps a lock-on-start flag and a PIN in one preferences file, with in-memory copies of both. The
 * setters update the copy and then write through with the BaseManager commit helpers. The readers
 * first call loadAllPreferences, which fills both copies from storage once per instance and then
 * leaves them alone.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

public class PinCodeManager extends BaseManager
{

	private final String PREFERENCES    = "com.velvalia.model.pincode";
	private final String LOCK_WHEN_STARTING = "lockWhenStarting";
	private final String PIN_CODE           = "pinCode";

    // Cache data to optimize performance;
	private boolean isLockWhenStarting;
	private String pinCode = "";
	/**
	 * Stays false until the first read and is never reset, so later changes made to the file by
	 * other code are not seen by this instance.
	 */
	private boolean loadAllPreferences = false;
	
	public void setLockWhenStarting(Context context, boolean isLockWhenStarting)
	{
		this.isLockWhenStarting = isLockWhenStarting;
		commitBoolean(context, PREFERENCES, LOCK_WHEN_STARTING, isLockWhenStarting);
	}

	public boolean isLockWhenStarting(Context context)
	{
		loadAllPreferences(context);

		return isLockWhenStarting;
	}

	public boolean isPinCodeNull(Context context)
	{
		// An empty string is also what loadAllPreferences stores when no PIN was ever saved, so
		// "null" here covers both cases.
		return equalsPinCode(context, "");
	}
	
	public void setPinCode(Context context, String pinCode)
	{
		this.pinCode = pinCode;
		commitString(context, PREFERENCES, PIN_CODE, pinCode);
	}

	public boolean equalsPinCode(Context context, String pinCode)
	{
		loadAllPreferences(context);
		
		// The match is exact and case-sensitive, so a null argument gives false.
		return this.pinCode.equals(pinCode);
		
	}

	private void loadAllPreferences(Context context)
	{
		if (loadAllPreferences)
		{
			return;
		}

		SharedPreferences sharedPreferences = getPreferences(context, PREFERENCES);
		
		// Missing keys give false and "".
		isLockWhenStarting = sharedPreferences.getBoolean(LOCK_WHEN_STARTING, false);
		pinCode = sharedPreferences.getString(PIN_CODE, "");

		loadAllPreferences = true;
	}
}
