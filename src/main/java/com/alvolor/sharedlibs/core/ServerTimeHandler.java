/*
 * Fetches one server timestamp in seconds through ServerTimestampService and reports current time
 * as that base plus TimeUtil's elapsed time. start sends a request only when no base exists and
 * none is pending. onError clears the pending flag, so a later onNetworkConnected or onResume can
 * retry. A force flag puts the device clock in place of the server value, both on success and
 * immediately when set. Each new base reruns TimeUtil.init, and a successful response also
 * dispatches TimestampUpdatedEvent.
 */
package com.alvolor.sharedlibs.core;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestamp;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public final class ServerTimeHandler {
	
	private ServerTimestamp mTimestamp = null;

	/**
	 * True from the moment a request is sent; only onError resets it, and after success the
	 * non-null timestamp blocks repeats instead.
	 */
	private boolean mHasExecuted;
	private boolean mForceToUseDeviceTime = false;
	
	private ServiceQueryResultHandler<ServerTimestamp> mResultHandler = new ServiceQueryResultHandler<ServerTimestamp>() {

		@Override
		public void onComplete(QueryResult<ServerTimestamp> result) {
			// With forcing on, the server's value is discarded and the device clock becomes the
			// base.
			if (mForceToUseDeviceTime) {
				mTimestamp = new ServerTimestamp(getDeviceTime());
			} else {
				mTimestamp = result.resultObject;
			}
			TimeUtil.init();
			EagerEventDispatcher.dispatch(new TimestampUpdatedEvent());
		}

		@Override
		public void onError(Throwable exception) {
			// Clearing the flag lets the next start send the request again.
			mHasExecuted = false;
			if (mTimestamp == null) { return; }

			//Set timestamp to null in case there is a current timestamp that has an invalid value
			//This would lead to a negative elapsed time value
			if (mTimestamp.value <= 0) { mTimestamp = null; }
		}
		
	};
	
	private final ServerTimestampService mService;
	
	public ServerTimeHandler() {
		mService = new ServerTimestampService();
		mService.resultHandler = mResultHandler;
	}
	
	public final void start() {
		//Do not retry the service request if the call has already been made and has not succeeded or timestamp has been set
		if(mTimestamp == null && !mHasExecuted) {
			mHasExecuted = true;
			mService.execute();
		}
	}
	
	public final void onNetworkConnected() {
		// retry getting server time
		start(); 
	}
	
	public final void onResume() {
		start();
	}
	
	public final long currentTime() {
		
		if(mTimestamp == null)  { 
			if (mForceToUseDeviceTime) {
				return getDeviceTime();
			} else {
			 	// -1 marks an unknown time; currentDate turns any value of zero or below into
			 	// null.
			 	return -1;
			}
		}
		
		// Example: a base of 1000 with 30 elapsed gives 1030.
		return mTimestamp.value + TimeUtil.elapsedTime();
	}
	
	public final Date currentDate() {
		long timestampInSeconds = currentTime();
		
		if (timestampInSeconds <= 0) {
			return null;
		}
		
		// Seconds to milliseconds, so 1030 becomes a Date at 1030000 ms.
		return new Date(timestampInSeconds * 1000);
	}
	
	public final long elapsedTime() {
		
		if(mTimestamp == null) {
			if (mForceToUseDeviceTime) {
				return getDeviceTime();
			} else {
				return -1;
			}
		}
		
		// Works out to TimeUtil's elapsed time, since currentTime added it to this same base.
		return currentTime() - mTimestamp.value;
	}

	public void forceToUseDeviceTime(boolean forceToUseDeviceTime) {
		mForceToUseDeviceTime = forceToUseDeviceTime;

		// Turning the flag off leaves any existing base in place, and start will not refetch while
		// it is set.
		if (forceToUseDeviceTime) {
			mTimestamp = new ServerTimestamp(getDeviceTime());
			TimeUtil.init();
		}
	}

	private long getDeviceTime() {
		// Milliseconds since the epoch divided down to whole seconds.
		return Calendar.getInstance().getTime().getTime() / 1000;
	}
}
