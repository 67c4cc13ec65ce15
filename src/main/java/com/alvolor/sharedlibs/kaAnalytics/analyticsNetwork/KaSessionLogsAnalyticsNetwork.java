/*
 * Adapts the session log store to the analytics network interface so that events reach it
 * alongside the other networks. Of all the overridden methods, only logEvent does any work.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;

import com.ixvotec.tile2.ui.AppActivity;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;

/**
 * Analytics network that forwards events to KaSessionLogs.
 */
public class KaSessionLogsAnalyticsNetwork extends KaAnalyticsNetwork
{
	/**
	 * The name and the enabled flag come from the configuration entry.
	 */
	public KaSessionLogsAnalyticsNetwork(KaAnalyticsNetworkConfigData config)
	{
		this.networkName = config.networkName;
		this.isNetworkEnabled = config.isNetworkEnabled;
		this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG;
	}

	/**
	 * Used when there is no configuration entry: it sets a fixed name and starts out enabled.
	 */
	public KaSessionLogsAnalyticsNetwork()
	{
		this.networkName = "kaSessionLog";
		this.isNetworkEnabled = true;
		this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG;
	}

	@Override
	public void doSomethingWithEvent(KaEvent event) { 	}

	@Override
	public void logScreenDidAppear(String screenName) {}

	@Override
	public void onCreate(Activity activity) {}

	@Override
	public void onDestroy(Activity activity) {}

	@Override
	public void onLocationUpdated() {}

	@Override
	public void onPause(Activity activity){}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public void logEvent(KaEvent event)
	{
		// Each event is passed on with its name, its category and a copy of its metrics. This
		// method does not check isNetworkEnabled, and it fetches the shared instance with the
		// current activity reference on every call.
		KaSessionLogs.getSharedInstance(AppActivity.getActivityRef()).logEventAsync(event.evntName,event.category,event.getMetricsData());
	}
}
