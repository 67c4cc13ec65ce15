/*
 * Reports purchases and named events to the Tenjin SDK, and passes user consent through as opt-in
 * or opt-out. The constructor stores the context and sets a fixed network name and API key.
 * Because the network is marked enabled, it then connects the SDK for the Google Play store and
 * applies the consent-management rule. Every SDK call fetches the instance again with the stored
 * context and releaseApiKey, so both must be set before any other method runs. logEvent sends
 * IAP_Success as a transaction with price details, drops puzzle and retention events, and sends
 * any other event by name only.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvotec.util.NativeUtil;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.tenjin.android.TenjinSDK;

import java.util.HashMap;

public class KaTenjinAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent
{
	private static final int TENJIN_LEVEL_COMPLETED_D1 = 3;
	private static final int TENJIN_LEVEL_COMPLETED_D3 = 5;

	private static final String TENJIN_EVENT_IAP_SUCCESS = "IAP_Success";
	private static final String TENJIN_EVENT_PUZZLE_COMPLETE = "Puzzle_Complete";

	public static final String TENJIN_EVENT_NAME_RETENTION = "Retention_Day";
	public static final String TENJIN_PARAMETER_RETENTION_DAY_IDENTIFIER = "retention_day_identifier";
	public static final String TENJIN_EVENT_NAME_ATTEMPT = "subscription_attempt";
	public static final String TENJIN_EVENT_NAME_SUCCESS = "subscription_success";

	private static final String TENJIN_OPT_IN_IP_ADDRESS = "ip_address";
	private static final String TENJIN_OPT_IN_IP_ADVERTISING_ID = "advertising_id";
	private static final String TENJIN_OPT_IN_IP_DEVELOPER_DEVICE_ID = "developer_device_id";
	private static final String TENJIN_OPT_IN_IP_LIMIT_AD_TRACKING = "limit_ad_tracking";
	private static final String TENJIN_OPT_IN_IP_REFRERRER = "referrer";
	private static final String TENJIN_OPT_IN_IP_PLATFORM = "platform";
	private static final String TENJIN_OPT_IN_IP_OS_VERSION = "os_version";
	private static final String TENJIN_OPT_IN_IP_DEVICE_MODEL = "device_model";
	private static final String TENJIN_OPT_IN_IP_DEVICE_BRAND = "device_brand";
	private static final String TENJIN_OPT_IN_IP_CONNECTION_TYPE = "connection_type";

	private static final String TENJIN_PARAMETER_NAME_PRODUCT_ID = "product_id";
	private static final String TENJIN_PARAMETER_NAME_CURRENCY = "currency";
	private static final String TENJIN_PARAMETER_NAME_QUANTITY = "quantity";
	private static final String TENJIN_PARAMETER_NAME_UNIT_PRICE = "unit_price";

	private static final String TENJIN_PARAMETER_NAME_PURCHASE_DATA = "purchase_data";
	private static final String TENJIN_PARAMETER_NAME_DATA_SIGNATURE = "data_signature";

	private static final String TENJIN_PARAMETER_NAME_LEVEL_IDENTIFIER = "level_identifier";

	private static String[] OPT_IN_PARAMS = {TENJIN_OPT_IN_IP_ADDRESS, TENJIN_OPT_IN_IP_ADVERTISING_ID, TENJIN_OPT_IN_IP_DEVELOPER_DEVICE_ID, TENJIN_OPT_IN_IP_LIMIT_AD_TRACKING, TENJIN_OPT_IN_IP_REFRERRER, TENJIN_OPT_IN_IP_PLATFORM, TENJIN_OPT_IN_IP_OS_VERSION, TENJIN_OPT_IN_IP_DEVICE_MODEL, TENJIN_OPT_IN_IP_DEVICE_BRAND, TENJIN_OPT_IN_IP_CONNECTION_TYPE};

	private Context mContext;
	private String mAppLinkUri;
	private boolean mHasFetchedDeferredAppLinkData;

	public KaTenjinAnalyticsNetwork(KaAnalyticsNetworkConfigData config, final Context context)
	{
		this.networkName = "com.alvolor.tenjin";
		this.isNetworkEnabled = true;
		this.releaseApiKey = "YOUR_TENJIN_API_KEY";
		this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_TENJIN;

		this.mContext = context;

		// isNetworkEnabled was set to true a few lines above, so initialization always runs from
		// this constructor.
		if(this.isNetworkEnabled)
		{
			initializeTenjin(mContext);
		}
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
	public void onLocationUpdated() {}

	@Override
	public void logEvent(KaEvent event)
	{
		// event params
		HashMap eventParams = event.getMetricsData();

		// event name & event params shared
		String eventName = event.evntName;

		// Parameters are read only for purchases. In the default case only the event name reaches
		// Tenjin.
		switch (eventName)
		{
			case TENJIN_EVENT_IAP_SUCCESS:
				// event params
				String productId = (String) eventParams.get(TENJIN_PARAMETER_NAME_PRODUCT_ID);
				// Each purchase parameter is cast to String, so a value stored as another type
				// throws ClassCastException.
				String currency = (String) eventParams.get(TENJIN_PARAMETER_NAME_CURRENCY);
				String quantity_str = (String) eventParams.get(TENJIN_PARAMETER_NAME_QUANTITY);
				String unitPrice_str = (String) eventParams.get(TENJIN_PARAMETER_NAME_UNIT_PRICE);
				String purchaseData = (String) eventParams.get(TENJIN_PARAMETER_NAME_PURCHASE_DATA);
				String signature = (String) eventParams.get(TENJIN_PARAMETER_NAME_DATA_SIGNATURE);
				// Quantity and unit_price must be numeric strings. For example, "2" and "0.99"
				// lead to transaction(productId, currency, 2, 0.99, purchaseData, signature). A
				// missing or non-numeric value throws NumberFormatException, and a missing
				// product_id throws NullPointerException at the equals check below.
				int quantity = Integer.parseInt(quantity_str);
				double unitPrice = Double.parseDouble(unitPrice_str);

				// the pre-registration reward is reported with a zero price
				if (productId.equals("com.chino.znmod4.preregreward"))
				{
					unitPrice = 0;
				}

				TenjinSDK.getInstance(mContext, releaseApiKey).transaction(productId, currency, quantity, unitPrice, purchaseData, signature);
				break;

			// Both of these names fall through to break, so nothing is sent to Tenjin for them.
			case TENJIN_EVENT_PUZZLE_COMPLETE:
			case TENJIN_EVENT_NAME_RETENTION:
				break;

			default:
				// Other events are sent by name alone, and their metrics are not forwarded.
				log(event.evntName);
				break;
		}
	}

	@Override
	public void updateUserDidProvideConsent(boolean didProvideConsent)
	{
		// Consent maps directly onto the SDK: true opts in and false opts out, on every call.
		TenjinSDK tenjin = TenjinSDK.getInstance(mContext, releaseApiKey);

		if (didProvideConsent)
		{
			tenjin.optIn();
		}
		else
		{
			tenjin.optOut();
		}
	}

	private void initializeTenjin(Context context)
	{
		final Handler handler = new Handler(Looper.getMainLooper());

		TenjinSDK tenjin = TenjinSDK.getInstance(context, this.releaseApiKey);

		// The store type is set first, then connect() starts the session, and only after that is
		// the consent-management rule applied.
		tenjin.setAppStore(TenjinSDK.AppStoreType.googleplay);

		tenjin.connect();

		tenjinOptInOutUsingCMP();
	}

	private void logLevel(int levelValue)
	{
		String eventName = "TODO";
		// Only level values 3 and 5 send an event; any other value returns without calling Tenjin.
		switch (levelValue)
		{
			case TENJIN_LEVEL_COMPLETED_D1:
				TenjinSDK.getInstance(mContext, this.releaseApiKey).eventWithName(eventName);
				return;
			case TENJIN_LEVEL_COMPLETED_D3:
				TenjinSDK.getInstance(mContext, this.releaseApiKey).eventWithName(eventName);
				return;
		}
	}

	private void logRetentionDays(int retentionNumberVal)
	{
		String eventName = "TODO";
		// Sends one event whatever retention day is passed in.
		TenjinSDK.getInstance(mContext, this.releaseApiKey).eventWithName(eventName);
	}

	private void log(String eventName)
	{
		TenjinSDK tenjin = TenjinSDK.getInstance(mContext, this.releaseApiKey);

		tenjin.eventWithName(eventName);
	}

	public void tenjinOptInOutUsingCMP()
	{
		TenjinSDK tenjin = TenjinSDK.getInstance(this.mContext, this.releaseApiKey);

		// optInOutUsingCMP runs only when both flight values read true. Otherwise this method
		// leaves Tenjin's opt-in state as it was. The method is public, and it also runs at the
		// end of initializeTenjin.
		boolean EnableTenjinOptInOutUsingCMP = NativeUtil.GetFlightBoolValue("EnableFeatures", "TenjinOptInOutUsingCMP", "value", false);
		boolean GoogleCMPConfigDefaultConsent = NativeUtil.GetFlightBoolValue("GoogleCMPConfig", "DefaultConsent", "value", false);

		if (EnableTenjinOptInOutUsingCMP && GoogleCMPConfigDefaultConsent)
		{
			tenjin.optInOutUsingCMP();
		}
	}
}
