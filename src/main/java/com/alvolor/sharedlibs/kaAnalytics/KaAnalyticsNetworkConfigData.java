/*
 * Turns one network entry of a JSON analytics configuration into public fields that the network
 * classes read. The constructor reads keys in a fixed order: name, enable and configurationValue1
 * are required, and the remaining keys are read only when present. Any parse failure is caught and
 * logged. The object is still built, keeping the fields set before the failure and Java defaults
 * (null, false) for the rest.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONObject;

public class KaAnalyticsNetworkConfigData
{
	private static final String ANALYTICS_NETWORK_NAME_KEY = "name";
	private static final String ANALYTICS_NETWORK_ENABLE_KEY = "enable";
	private static final String ANALYTICS_NETWORK_RELEASE_KEY = "configurationValue1";
	private static final String ANALYTICS_NETWORK_DEBUG_KEY = "configurationValue2";
	private static final String ANALYTICS_NETWORK_CONFIG_3 = "configurationValue3";
	private static final String ANALYTICS_NETWORK_CONFIG_4 = "configurationValue4";
	private static final String ANALYTICS_ENABLED_GEOS_KEY = "enabledGeos";
	private static final String ANALYTICS_ERROR_LOGGING_KEY = "errorLogging";

	public String networkName;
	public boolean isNetworkEnabled;
	public String releaseKey;
	public String debugKey;
	public String configurationValue3;
	public String configurationValue4;
	public String enabledGEOs;
	public boolean errorLogging;

	public KaAnalyticsNetworkConfigData(JSONObject analyticsNetworkConfig)
	{
		try
		{
			this.networkName = analyticsNetworkConfig.getString(ANALYTICS_NETWORK_NAME_KEY);
			// Only the integer 1 enables the network; 0, 2 or any other number leaves it disabled.
			this.isNetworkEnabled = (analyticsNetworkConfig.getInt(ANALYTICS_NETWORK_ENABLE_KEY) == 1);
			this.releaseKey = analyticsNetworkConfig.getString(ANALYTICS_NETWORK_RELEASE_KEY);

			if (analyticsNetworkConfig.has(ANALYTICS_NETWORK_DEBUG_KEY))
			{
				this.debugKey = analyticsNetworkConfig.getString(ANALYTICS_NETWORK_DEBUG_KEY);
			}

			if (analyticsNetworkConfig.has(ANALYTICS_NETWORK_CONFIG_3))
			{
				this.configurationValue3 = analyticsNetworkConfig.getString(ANALYTICS_NETWORK_CONFIG_3);
			}

			if (analyticsNetworkConfig.has(ANALYTICS_NETWORK_CONFIG_4))
			{
				this.configurationValue4 = analyticsNetworkConfig.getString(ANALYTICS_NETWORK_CONFIG_4);
			}

			if (analyticsNetworkConfig.has(ANALYTICS_ENABLED_GEOS_KEY))
			{
				this.enabledGEOs = analyticsNetworkConfig.getString(ANALYTICS_ENABLED_GEOS_KEY);
			}

			if (analyticsNetworkConfig.has(ANALYTICS_ERROR_LOGGING_KEY))
			{
				String errorLoggingValue = analyticsNetworkConfig.getString(ANALYTICS_ERROR_LOGGING_KEY);
				// Only the exact string "1" turns error logging on; when the key is absent the
				// field stays false.
				this.errorLogging = errorLoggingValue.equals("1");
			}

		}
		catch (Exception e)
		{
			// Because the exception is swallowed, a missing required key stops parsing at that
			// point. For example, with no "enable" key, networkName is set, isNetworkEnabled stays
			// false, releaseKey stays null and the optional keys are never read.
			Log.e("AnalyticsNetworkConfig", "ERROR INITIALIZE", e);
		}
	}
}
