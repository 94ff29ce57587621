/*
 * Holds a time and a signature time stamp, each with its own flag. Both arrive as six-element
 * short arrays in Date's field convention (year minus 1900, zero-based month) and are converted
 * once at construction; the getters return copies.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserTimeInfoEx 
{
		private boolean isTimeAvail;
		private boolean isTimeStamp;
		private Date time;
		private boolean isSignTimeStampAvail;
		private Date signTimeStamp;
	public EndUserTimeInfoEx(boolean i_isTimeAvail, boolean i_isTimeStamp, short[] i_time, boolean i_isSignTimeStampAvail, short[] i_signTimeStamp)
	{
		isTimeAvail = i_isTimeAvail;
		isTimeStamp = i_isTimeStamp;
		time = timeArrayToDate(i_time);
		isSignTimeStampAvail = i_isSignTimeStampAvail;
		// Both arrays are converted regardless of the flags, so each one needs at least six
		// elements.
		signTimeStamp = timeArrayToDate(i_signTimeStamp);
	}
	/**
	 * Starts from the current clock and overwrites every field from year down to second;
	 * milliseconds stay those of the current time.
	 */
	private static Date timeArrayToDate(short[] timeArray)
	{
		Date time = new Date();
		// Day 1 first, so that setYear and setMonth never roll over a day the target month
		// lacks.
		time.setDate(1);
		time.setYear(timeArray[0]);
		time.setMonth(timeArray[1]);
		time.setDate(timeArray[2]);
		time.setHours(timeArray[3]);
		time.setMinutes(timeArray[4]);
		time.setSeconds(timeArray[5]);
		return time;
	}
	public Date GetSignTimeStamp()
	{
		Date res = new Date();
		res.setTime(signTimeStamp.getTime());
		return res;
	}
	public Date GetTime()
	{
		Date res = new Date();
		res.setTime(time.getTime());
		return res;
	}
	public boolean IsSignTimeStampAvail() { return isSignTimeStampAvail; }
	public boolean IsTimeAvail() { return isTimeAvail; }
	public boolean IsTimeStamp() { return isTimeStamp; }
}
