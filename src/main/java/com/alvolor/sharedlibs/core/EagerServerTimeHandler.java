package com.alvolor.sharedlibs.core;

import java.util.Date;

/**
 * Static front for one shared ServerTimeHandler; all calls act on that single instance.
 */
public final class EagerServerTimeHandler {

	private static ServerTimeHandler HANDLER = new ServerTimeHandler();
	
	public static final void init() {
		HANDLER.start();
	}
	
	/**
	 * Sends a request only if no timestamp is held and none is pending.
	 */
	public static final void onNetworkConnected() {
		HANDLER.onNetworkConnected();
	}
	
	public static final void onResume() {
		HANDLER.onResume();
	}
	
	public static final long elapsedTime() {
		return HANDLER.elapsedTime();
	}
	
	/**
	 * Seconds, or -1 while the server time is unknown.
	 */
	public static final long currentTime() {
		return HANDLER.currentTime();
	}

	/**
	 * @return A Date object representing the time specified by the server, or null if it is not known yet.
	 */
	public static final Date currentDate(){
		return HANDLER.currentDate();
	}

	public static void forceToUseDeviceTime(boolean forceToUseDeviceTime) {
		HANDLER.forceToUseDeviceTime(forceToUseDeviceTime);
	}
}
