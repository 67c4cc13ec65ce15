package com.alvolor.sharedlibs.kaAnalytics;

import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics hub: holds the networks the app created and hands each event to the networks it
 * is allowed for.
 */
public class KaAnalytics
{
	private static KaAnalytics sharedInstance = null;

	// Events come from the game's thread and from the main thread.
	final List<KaAnalyticsNetwork> networks = new CopyOnWriteArrayList<KaAnalyticsNetwork>();

	public static synchronized KaAnalytics getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new KaAnalytics();
		}

		return sharedInstance;
	}

	/**
	 * A network that takes the user's consent is also handed to KaUserConsentManager.
	 */
	public void addNetwork(KaAnalyticsNetwork network)
	{
		networks.add(network);

		if (network instanceof KaUserConsent)
		{
			KaUserConsentManager.addGDPRCompliantProvider((KaUserConsent) network);
		}
	}

	/**
	 * Gives the event to every switched-on network of one of the allowed types, in the order the
	 * networks were added.
	 */
	public void logEventWithAllowedNetworks(KaEvent event, KaAnalyticsNetworkType... allowedNetworkTypes)
	{
		List<KaAnalyticsNetworkType> allowedTypes = Arrays.asList(allowedNetworkTypes);

		for (KaAnalyticsNetwork network : networks)
		{
			if (network.isNetworkEnabled && allowedTypes.contains(network.networkType))
			{
				network.logEvent(event);
			}
		}
	}
}
