/*
 * Forwards analytics events and app focus changes to the PhoenixCloud SDK. The constructor first
 * may route SDK errors to KaErrorLog and turns push delivery off. It then builds the SDK client
 * with debug mode off, static events on and the device UUID overridden by the Android id. Each
 * logged event is flushed immediately after it is recorded.
 */
package com.alvolor.sharedlibs.kaAnalytics.analyticsNetwork;

import android.app.Activity;
import android.content.Context;

import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.miterix.PhoenixCloud;
import com.miterix.PushDeliveryStyle;
import com.miterix.Schema;
import com.miterix.interfaces.PhoenixErrorListener;

public class KaPhoenixAnalyticsNetwork extends KaAnalyticsNetwork implements KaUserConsent, PhoenixErrorListener
{
	public KaPhoenixAnalyticsNetwork(Context context, String projectId, KaAnalyticsNetworkConfigData config)
	{
		this.isNetworkEnabled = true;
		this.networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX;

		// The listener is registered only when the config asks for error logging. Otherwise this
		// object is not registered, and SDK errors do not reach KaErrorLog through onError.
		if (config.errorLogging)
		{
			PhoenixCloud.setErrorListener(this);
		}

		PhoenixCloud.notifyPushPreference(PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);

		PhoenixCloud.newBuilder()
				.setDebugMode(false)
				.setupStaticEvents(true)
				.overrideSchemaValue(Schema.Base.DEVICE_UUID, Udid.getAndroidId())
				.build(context, projectId, "YOUR_PHOENIX_API_KEY");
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
		if(isNetworkEnabled)
		{
			PhoenixCloud.logEvent(event.evntName, event.getMetricsData());
            // Flushing after every event asks the SDK to send its queued logs on each logEvent
            // call.
            PhoenixCloud.sendLogsNow();
		}
	}

	@Override
	public void updateUserDidProvideConsent(boolean didProvideConsent) {}

	@Override
	public void onApplicationResume()
	{
		if(isNetworkEnabled)
        {
            // Resume reports focus gained and pause reports focus lost, and each does so only
            // while the network is enabled.
            PhoenixCloud.onFocusChanged(true);
        }
	}

	@Override
	public void onApplicationPause()
	{
		if(isNetworkEnabled)
        {
            PhoenixCloud.onFocusChanged(false);
        }
	}

    @Override
    public void onQuitting()
    {
        // The base class's quitting work runs first, then PhoenixCloud is told the app is
        // quitting.
        super.onQuitting();
        PhoenixCloud.onQuitting();
    }

	@Override
	public void onError( String whatCausedErr, String err, Exception exception)
	{
		// SDK errors are passed to the shared KaErrorLog with their cause, message and exception.
		KaErrorLog.getSharedInstance().logExceptionStack(whatCausedErr,err,exception);
	}


}
