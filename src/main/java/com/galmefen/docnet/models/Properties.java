/*
 * Process-wide singleton carrying the session key; getInstance creates it lazily under a lock.
 */
package com.galmefen.docnet.models;

public class Properties {

	protected Properties() { }
	public String sessionKey;
	
	private static Properties mInstance = null;
	
	public static synchronized Properties getInstance() {
		if(mInstance == null) {
			mInstance = new Properties();
		}
		return mInstance;
	}
	
}
