/*
 * Carries a time with an availability flag and a time-stamp flag, stored both as a Date and as a
 * short array holding year minus 1900, zero-based month, day, hour, minute and second. Each
 * constructor derives one form from the other, and the getters hand out new copies.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.Date;

public class EndUserTimeInfo 
{
		private boolean isTimeAvail;
		private boolean isTimeStamp;
		private Date time;
		private short[] timeArray;
		
	/**
	 * The array takes Date's deprecated field values in the default time zone; for example, 15
	 * March 2021 10:05:30 gives {121, 2, 15, 10, 5, 30}.
	 */
	public EndUserTimeInfo(boolean i_isTimeAvail, boolean i_isTimeStamp, Date i_time)
	{
		isTimeAvail = i_isTimeAvail;
		isTimeStamp = i_isTimeStamp;
		time = new Date();
		time.setTime(i_time.getTime());
		timeArray = new short[6];
		timeArray[0] = (short)i_time.getYear();
		timeArray[1] = (short)i_time.getMonth();
		timeArray[2] = (short)i_time.getDate();
		timeArray[3] = (short)i_time.getHours();
		timeArray[4] = (short)i_time.getMinutes();
		timeArray[5] = (short)i_time.getSeconds();
	}
	/**
	 * i_time needs at least six elements; the whole array is copied, but only the first six are
	 * read. Milliseconds keep the current clock's value, since nothing below seconds is set.
	 */
	public EndUserTimeInfo(boolean i_isTimeAvail, boolean i_isTimeStamp, short[] i_time)
	{
		isTimeAvail = i_isTimeAvail;
		isTimeStamp = i_isTimeStamp;
		timeArray = new short[i_time.length];
		System.arraycopy(i_time, 0, timeArray, 0, timeArray.length);
		time = new Date();
		// Day 1 first, so that setYear and setMonth never roll over a day the target month
		// lacks.
		time.setDate(1);
		time.setYear(i_time[0]);
		time.setMonth(i_time[1]);
		time.setDate(i_time[2]);
		time.setHours(i_time[3]);
		time.setMinutes(i_time[4]);
		time.setSeconds(i_time[5]);
	}
	public Date GetTime()
	{
		Date res = new Date();
		res.setTime(time.getTime());
		return res;
	}
	public short[] GetTimeArray()
	{
		short[] res = new short[timeArray.length];
		System.arraycopy(timeArray, 0, res, 0, res.length);
		return res;
	}
	public boolean IsTimeAvail() { return isTimeAvail; }
	public boolean IsTimeStamp() { return isTimeStamp; }
}
