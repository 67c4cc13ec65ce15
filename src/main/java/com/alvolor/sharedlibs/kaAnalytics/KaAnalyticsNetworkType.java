package com.alvolor.sharedlibs.kaAnalytics;

/**
 * The kinds of analytics network. The hub hands an event only to the networks of the types it is
 * allowed for.
 */
public enum KaAnalyticsNetworkType
{
	ANALYTICS_NETWORK_APPSEE,
	ANALYTICS_NETWORK_FIREBASE,
	ANALYTICS_NETWORK_PHOENIX,
	ANALYTICS_NETWORK_TENJIN,
	ANALYTICS_NETWORK_KASESSION_LOG
}
