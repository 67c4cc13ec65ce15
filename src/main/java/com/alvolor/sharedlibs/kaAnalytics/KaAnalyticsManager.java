package com.alvolor.sharedlibs.kaAnalytics;

import android.content.Context;

import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaFirebaseAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaPhoenixAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaSessionLogsAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork.KaTenjinAnalyticsNetwork;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The game's way into analytics: turns an event name and its JSON parameters into a KaEvent and
 * has the hub hand it to one kind of network.
 */
public class KaAnalyticsManager
{
	private static final String TAG = "KaAnalyticsManager";

	// Key of the event's name in the JSON the game sends for Tenjin.
	private static final String TENJIN_EVENT_NAME_KEY = "name";

	private static final String EVENT_NAME_IAP_SUCCESS = "IAP_Success";

	private static KaAnalyticsManager sharedInstance = null;

	public static synchronized KaAnalyticsManager sharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new KaAnalyticsManager();
		}

		return sharedInstance;
	}

	/**
	 * Creates the four networks with their configuration and hands them to the hub. Called once
	 * from the app's start in the game's process, after UserDefaults and Udid are set up (the
	 * Phoenix network reads the device id) and the native library is loaded (the Tenjin network
	 * reads flight values from the game).
	 */
	public static void init(Context context)
	{
		KaAnalytics analytics = KaAnalytics.getSharedInstance();

		analytics.addNetwork(new KaFirebaseAnalyticsNetwork(networkConfig("firebase", "", false), context));

		// Phoenix knows the app by its package name.
		KaAnalyticsNetworkConfigData phoenixConfig = networkConfig("phoenix", context.getPackageName(), true);
		analytics.addNetwork(new KaPhoenixAnalyticsNetwork(context, phoenixConfig.releaseKey, phoenixConfig));

		analytics.addNetwork(new KaTenjinAnalyticsNetwork(networkConfig("tenjin", "", false), context));

		analytics.addNetwork(new KaSessionLogsAnalyticsNetwork(networkConfig("kaSessionLog", "", false)));
	}

	private static KaAnalyticsNetworkConfigData networkConfig(String name, String releaseKey, boolean errorLogging)
	{
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("name", name);
		config.put("enable", 1);
		config.put("configurationValue1", releaseKey);
		config.put("errorLogging", errorLogging ? "1" : "0");

		return new KaAnalyticsNetworkConfigData(new JSONObject(config));
	}

	/**
	 * Firebase takes text parameters only, so every value is sent as text. An empty jsonParams
	 * means no parameters.
	 */
	public void LogFirebaseEvent(String eventName, String jsonParams)
	{
		logEvent(eventName, toMetrics(jsonParams, true), KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE);
	}

	/**
	 * Numbers and booleans keep their type for Phoenix; other values are sent as text.
	 */
	public void LogPhoenixEvent(String eventName, String jsonParams)
	{
		logEvent(eventName, toMetrics(jsonParams, false), KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX);
	}

	/**
	 * The event's name comes from the JSON's "name"; the other entries go with it as text.
	 */
	public void LogTenjinEvent(String jsonEvent)
	{
		HashMap<String, Object> metrics = toMetrics(jsonEvent, true);
		Object eventName = metrics.remove(TENJIN_EVENT_NAME_KEY);

		if (eventName == null)
		{
			Log.e(TAG, "Tenjin event without a name: " + jsonEvent);
			return;
		}

		logEvent((String) eventName, metrics, KaAnalyticsNetworkType.ANALYTICS_NETWORK_TENJIN);
	}

	/**
	 * Reports a purchase to Tenjin as IAP_Success, with the parameters as text.
	 */
	public void LogIAPSuccess(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String signature)
	{
		HashMap<String, Object> metrics = new HashMap<String, Object>();
		metrics.put("product_id", productId);
		metrics.put("currency", currencyCode);
		metrics.put("quantity", String.valueOf(quantity));
		metrics.put("unit_price", String.valueOf(unitPrice));
		metrics.put("purchase_data", purchaseData);
		metrics.put("data_signature", signature);

		logEvent(EVENT_NAME_IAP_SUCCESS, metrics, KaAnalyticsNetworkType.ANALYTICS_NETWORK_TENJIN);
	}

	private void logEvent(String eventName, HashMap<String, Object> metrics, KaAnalyticsNetworkType networkType)
	{
		KaEvent event = new KaEvent();
		event.evntName = eventName;
		event.setMetricsData(metrics);

		KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event, networkType);
	}

	/**
	 * The entries of a JSON object. Values are made text unless typed values are kept, and then only
	 * numbers and booleans keep their type. Null, empty or malformed JSON gives no entries.
	 */
	private static HashMap<String, Object> toMetrics(String json, boolean valuesAsText)
	{
		HashMap<String, Object> metrics = new HashMap<String, Object>();

		if (json == null || json.isEmpty())
		{
			return metrics;
		}

		try
		{
			JSONObject params = new JSONObject(json);
			Iterator<String> keys = params.keys();

			while (keys.hasNext())
			{
				String key = keys.next();
				Object value = params.get(key);
				boolean keepType = !valuesAsText && (value instanceof Number || value instanceof Boolean);
				metrics.put(key, keepType ? value : String.valueOf(value));
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Event parameters are not a JSON object: " + json);
		}

		return metrics;
	}
}
