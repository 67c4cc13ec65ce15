/*
 * Sends analytics events to Firebase Analytics and maps user consent onto Firebase's collection
 * switch. The constructor gets the FirebaseAnalytics instance for the given context and turns
 * collection on; it does not read the config it is passed. logEvent picks a path by event name.
 * Two names have their numeric parameter parsed and handed to private helpers. Every other event
 * is converted to a Bundle of string parameters and logged under its own name. The lifecycle and
 * screen hooks do nothing.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;

import java.util.HashMap;

public class KaFirebaseAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent
{
	private static final int EVENT_LEVEL_COMPLETED_D1 = 3;
	private static final int EVENT_LEVEL_COMPLETED_D3 = 5;

	private static final String EVENT_RETENTION_IDENTIFIER = "retention_day_identifier";
	private static final String EVENT_PUZZLES_COMPLETED_IDENTIFIER = "level_identifier";

	private static final String EVENT_NAME_PUZZLE_COMPLETED = "Puzzle_Complete";
	private static final String EVENT_NAME_RETENTION = "Retention_Day";
	private static final String EVENT_NAME_UA_LEVEL_COMPLETED = "UA_Level_Completed";

	private FirebaseAnalytics mFireBaseAnalytics;
	private Context mContext;

	public KaFirebaseAnalyticsNetwork(KaAnalyticsNetworkConfigData config, Context context)
	{
		this.mContext = context;
		this.isNetworkEnabled = true;
		this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE;

		mFireBaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
		// Collection starts enabled, and only updateUserDidProvideConsent(false) turns it off
		// afterwards.
		mFireBaseAnalytics.setAnalyticsCollectionEnabled(true);
	}

	@Override
	public void doSomethingWithEvent(KaEvent event) {}

	@Override
	public void logScreenDidAppear(String screenName) {}

	@Override
	public void onCreate(Activity activity) {}

	@Override
	public void onPause(Activity activity) {}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public void onDestroy(Activity activity) {}

	@Override
	public void onLocationUpdated()	{}

	@Override
	public void logEvent(KaEvent event)
	{
		if (mFireBaseAnalytics == null) return;

		// parameters from event
		HashMap eventParams = event.getMetricsData();

		// Switching on a String calls hashCode on it, so a null event name throws
		// NullPointerException.
		switch (event.evntName)
		{
			case EVENT_NAME_PUZZLE_COMPLETED:
				// The level must be stored as a numeric String. A value of another type throws
				// ClassCastException. A missing or non-numeric value makes parseInt throw
				// NumberFormatException, and both propagate out of logEvent.
				String levelNumber = (String) eventParams.get(EVENT_PUZZLES_COMPLETED_IDENTIFIER);
				int levelVal = Integer.parseInt(levelNumber);
				logPuzzleCompleted(levelVal);
				break;

			case EVENT_NAME_RETENTION:
				String retentionNumber = (String) eventParams.get(EVENT_RETENTION_IDENTIFIER);
				int retentionNumberVal = Integer.parseInt(retentionNumber);
				logRetention(retentionNumberVal);
				break;

			default:
				Bundle eventParamsBundle = mapToBundle(eventParams);
				logEvent(event.evntName, eventParamsBundle);
				break;
		}
	}

	private void logPuzzleCompleted(int puzzlesCompleted)
	{
	}

	private void logRetention(int day)
	{
	}

	/**
	 * The raw map is treated as String-to-String, so any value of another type throws
	 * ClassCastException when it is read back for putString.
	 */
	private Bundle mapToBundle(HashMap<String, String> eventParams)
	{
		Bundle bundle = new Bundle();
		for (String key : eventParams.keySet())
		{
			bundle.putString(key, eventParams.get(key));
		}
		return bundle;
	}

	private void logEvent(String eventName, Bundle params)
	{
		mFireBaseAnalytics.logEvent(eventName, params);
	}

	@Override
	public void updateUserDidProvideConsent(boolean didProvideConsent)
	{
		if( mFireBaseAnalytics != null)
		{
			mFireBaseAnalytics.setAnalyticsCollectionEnabled(didProvideConsent);
		}
	}
}
