package com.alvolor.sharedlibs.kaAnalytics;

import android.app.Activity;

/**
 * One analytics network behind the hub. Each subclass sets its name, type and switch in its
 * constructor; the hub gives events only to networks whose isNetworkEnabled is true.
 */
public abstract class KaAnalyticsNetwork
{
	public String networkName;
	public boolean isNetworkEnabled;
	public KaAnalyticsNetworkType networkType;
	public String releaseApiKey;

	public abstract void doSomethingWithEvent(KaEvent event);

	public abstract void logScreenDidAppear(String screenName);

	public abstract void onCreate(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onLocationUpdated();

	public abstract void logEvent(KaEvent event);

	public void onApplicationResume() {}

	public void onApplicationPause() {}

	public void onQuitting() {}
}
